// Stand-in (the game host is not available here).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair");

    private final ResourceLocation id;

    VanillaGuiOverlay(String path) { this.id = new ResourceLocation("minecraft", path); }

    public ResourceLocation id() { return id; }
}
