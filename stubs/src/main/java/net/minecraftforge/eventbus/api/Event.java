// Stand-in of Forge's event base (the game host is not available here): carried by NeoForge's bus.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {
    /** Cancelable events implement net.neoforged.bus.api.ICancellableEvent, which holds the flag. */
    public boolean isCanceled() {
        return this instanceof net.neoforged.bus.api.ICancellableEvent c && c.isCanceled();
    }

    public void setCanceled(boolean cancel) {
        if (!(this instanceof net.neoforged.bus.api.ICancellableEvent c)) throw new UnsupportedOperationException(getClass() + " is not cancelable");
        c.setCanceled(cancel);
    }
}
