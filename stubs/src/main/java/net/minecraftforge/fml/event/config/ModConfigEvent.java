// Stand-in of Forge's config events (the game host is not available here): posted on the mod bus by ConfigTracker.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

public abstract class ModConfigEvent extends Event {
    /** The file was read for the first time. */
    public static class Loading extends ModConfigEvent {
    }

    /** The file was changed outside the game and read again. */
    public static class Reloading extends ModConfigEvent {
    }
}
