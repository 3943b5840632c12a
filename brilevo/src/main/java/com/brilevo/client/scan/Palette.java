package com.brilevo.client.scan;

import net.minecraft.util.Mth;

/**
 * Colour gradient by distance: near the player the main colour is blended towards white,
 * in the middle it is the main colour, and at maximum range it is blended towards deep blue.
 */
public final class Palette {

    private final float[] near = new float[3];
    private final float[] main = new float[3];
    private final float[] far = new float[3];
    public final boolean materialTints;

    /** Whether ore highlighting is enabled. */
    public final boolean oreHighlight;

    public Palette(int mainRgb, boolean materialTints) {
        this(mainRgb, materialTints, false);
    }

    public Palette(int mainRgb, boolean materialTints, boolean oreHighlight) {
        this.materialTints = materialTints;
        this.oreHighlight = oreHighlight;
        unpack(mainRgb, main);
        for (int i = 0; i < 3; i++) {
            near[i] = Mth.m_14179_(0.62F, main[i], 1.0F);
        }
        float[] deepBlue = {0.10F, 0.32F, 1.0F};
        for (int i = 0; i < 3; i++) {
            far[i] = Mth.m_14179_(0.55F, main[i], deepBlue[i]);
        }
    }

    /**
     * Bits 24-31 are ignored. For example, 0xFF8000 gives 1.0, about 0.502 and 0.0.
     */
    public static void unpack(int rgb, float[] out) {
        out[0] = ((rgb >> 16) & 0xFF) / 255f;
        out[1] = ((rgb >> 8) & 0xFF) / 255f;
        out[2] = (rgb & 0xFF) / 255f;
    }

    /** {@code t} in [0,1] where 0 is the player and 1 is the scan boundary. */
    public void gradient(float t, float[] out) {
        t = Mth.m_14036_(t, 0f, 1f);
        // Each segment remaps t so that k runs from 0 to 1. For example, t = 0.7 gives k = 0.25 /
        // 0.55, about 0.455.
        if (t < 0.45f) {
            float k = t / 0.45f;
            for (int i = 0; i < 3; i++) {
                out[i] = Mth.m_14179_(k, near[i], main[i]);
            }
        } else {
            float k = (t - 0.45f) / 0.55f;
            for (int i = 0; i < 3; i++) {
                out[i] = Mth.m_14179_(k, main[i], far[i]);
            }
        }
    }

    /** Blends the colour towards (r, g, b) by factor {@code k}. */
    public static void mix(float[] c, float r, float g, float b, float k) {
        c[0] = Mth.m_14179_(k, c[0], r);
        c[1] = Mth.m_14179_(k, c[1], g);
        c[2] = Mth.m_14179_(k, c[2], b);
    }

    public static int pack(float r, float g, float b, float a) {
        // Adding 0.5 before truncating rounds to nearest. For example, 0.5 gives 128.
        int ri = (int) (Mth.m_14036_(r, 0f, 1f) * 255f + 0.5f);
        int gi = (int) (Mth.m_14036_(g, 0f, 1f) * 255f + 0.5f);
        int bi = (int) (Mth.m_14036_(b, 0f, 1f) * 255f + 0.5f);
        int ai = (int) (Mth.m_14036_(a, 0f, 1f) * 255f + 0.5f);
        // Red goes in the low byte and alpha in the high byte. This is the reverse of the layout
        // unpack reads, and alpha above 127 makes the int negative.
        return ri | (gi << 8) | (bi << 16) | (ai << 24);
    }
}
