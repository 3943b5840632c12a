// Stand-in (the game host is not available here): Forge's bus API over NeoForge's bus, which does the dispatch.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;

public final class ForgeBus implements IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        bus.addListener(listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener) {
        bus.addListener(net.neoforged.bus.api.EventPriority.valueOf(priority.name()), receiveCanceled, listener);
    }

    @Override
    public <T extends Event> T post(T event) {
        return bus.post(event);
    }
}
