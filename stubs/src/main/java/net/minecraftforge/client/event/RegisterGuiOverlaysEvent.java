// Stand-in (the game host is not available here).
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    public record Entry(ResourceLocation id, ResourceLocation above, IGuiOverlay overlay) {}

    private final List<Entry> overlays;

    public RegisterGuiOverlaysEvent(List<Entry> overlays) { this.overlays = overlays; }

    /** The id is in the namespace of the mod registering it. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        overlays.add(new Entry(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id), other, overlay));
    }
}
