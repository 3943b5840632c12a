// Stand-in of Forge's event base (the game host is not available here): carried by NeoForge's bus.
package net.minecraftforge.eventbus.api;

/** Cancelable events implement net.neoforged.bus.api.ICancellableEvent, which gives setCanceled and isCanceled. */
public abstract class Event extends net.neoforged.bus.api.Event {
}
