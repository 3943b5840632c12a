// Stand-in (the game host is not available here).
package net.minecraft.client.gui;

/** Metrics only: the stand-in draws no glyphs, and GuiGraphics records the text instead. */
public class Font {
    public int width(String text) { return text.length() * 6; }
}
