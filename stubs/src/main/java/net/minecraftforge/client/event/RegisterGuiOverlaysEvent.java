// Stand-in (the game host is not available here).
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public record Entry(ResourceLocation id, ResourceLocation above, IGuiOverlay overlay) {}

    private final List<Entry> overlays;
    private final String modId;

    public RegisterGuiOverlaysEvent(List<Entry> overlays, String modId) {
        this.overlays = overlays;
        this.modId = modId;
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        overlays.add(new Entry(new ResourceLocation(modId, id), other, overlay));
    }
}
