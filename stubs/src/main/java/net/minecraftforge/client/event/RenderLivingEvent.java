// Stand-in (the game host is not available here).
package net.minecraftforge.client.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds only the entity; Forge's event also carries the renderer and pose stack.
 */
public class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;

    public RenderLivingEvent(T entity) { this.entity = entity; }

    public T getEntity() { return entity; }

    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> implements net.neoforged.bus.api.ICancellableEvent {
        public Pre(T entity) { super(entity); }
    }
}
