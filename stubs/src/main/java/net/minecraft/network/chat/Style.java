// Stand-in (the game host is not available here).
package net.minecraft.network.chat;

/** Only the colour: -1 when none. */
public record Style(int color) {
    public static final Style EMPTY = new Style(-1);

    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF); }
}
