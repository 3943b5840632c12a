// Stand-in (the game host is not available here).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height);
}
