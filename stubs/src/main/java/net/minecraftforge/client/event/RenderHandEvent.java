// Stand-in (the game host is not available here).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event implements net.neoforged.bus.api.ICancellableEvent {
}
