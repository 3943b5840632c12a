// Stand-in of the other version's names (the game host is not available here): the draw context, over the host's GuiGraphics.
package net.minecraft;

import net.minecraft.client.gui.GuiGraphics;

public class class_332 {
    final GuiGraphics graphics;

    public class_332(GuiGraphics graphics) { this.graphics = graphics; }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) { graphics.m_280509_(x1, y1, x2, y2, argb); }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int rgb) { graphics.m_280653_(font, text, centerX, y, rgb); }
}
