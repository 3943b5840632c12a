// Stand-in (the game host is not available here).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }

    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }

    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }
}
