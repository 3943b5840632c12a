/*
 * Declares the client settings as a Forge config spec with five sections: general, pulse, visuals,
 * passive and performance. The static block defines each value in turn on one builder and builds
 * SPEC only after every value exists. Range-checked numbers are clamped by the spec itself, while
 * the two color strings go through isColor, which relies on parseColor. formatColor turns a packed
 * RGB int back into the same "#RRGGBB" text.
 */
package com.brilevo.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client-side tuning knobs. */
public final class EchoConfig {

    /**
     * Assigned last in the static block, so it holds every value defined before the build call.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;

    public static final ForgeConfigSpec.IntValue SCAN_RADIUS;
    public static final ForgeConfigSpec.DoubleValue WAVE_SPEED;
    public static final ForgeConfigSpec.DoubleValue FADE_SECONDS;
    public static final ForgeConfigSpec.DoubleValue PULSE_COOLDOWN;

    public static final ForgeConfigSpec.DoubleValue POINT_DENSITY;
    public static final ForgeConfigSpec.DoubleValue POINT_SIZE;
    public static final ForgeConfigSpec.DoubleValue GLOW_INTENSITY;
    public static final ForgeConfigSpec.ConfigValue<String> POINT_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> ENTITY_COLOR;
    public static final ForgeConfigSpec.BooleanValue PASSIVE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue PASSIVE_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue SELF_FOOTSTEPS;
    public static final ForgeConfigSpec.BooleanValue SHOW_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue SHOW_TARGET_OUTLINE;
    public static final ForgeConfigSpec.BooleanValue HIDE_HAND;
    public static final ForgeConfigSpec.BooleanValue MATERIAL_TINTS;

    public static final ForgeConfigSpec.IntValue MAX_POINTS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push is matched by a pop before the next section, so keys land one level deep, for
        // example pulse.scanRadius, rather than nesting inside earlier sections.
        b.push("general");
        ENABLED = b.comment("Master switch. When false the game renders normally.")
                .define("enabled", true);
        b.pop();

        b.push("pulse");
        SCAN_RADIUS = b.comment("Radius of the manual sonar pulse in blocks.")
                .defineInRange("scanRadius", 24, 8, 64);
        WAVE_SPEED = b.comment("Speed of the sonar wave in blocks per second.")
                .defineInRange("waveSpeed", 20.0, 4.0, 120.0);
        FADE_SECONDS = b.comment("How long revealed points stay visible, in seconds.")
                .defineInRange("fadeSeconds", 4.0, 0.5, 30.0);
        PULSE_COOLDOWN = b.comment("Minimum delay between manual pulses, in seconds.")
                .defineInRange("pulseCooldown", 0.7, 0.0, 10.0);
        b.pop();

        b.push("visuals");
        POINT_DENSITY = b.comment("Point density multiplier (more rays per pulse). Higher = prettier but slower.")
                .defineInRange("pointDensity", 1.0, 0.25, 4.0);
        POINT_SIZE = b.comment("Point size multiplier.")
                .defineInRange("pointSize", 1.0, 0.25, 4.0);
        GLOW_INTENSITY = b.comment("Glow intensity multiplier.")
                .defineInRange("glowIntensity", 1.0, 0.0, 3.0);
        // A string that fails isColor is rejected by the spec's validator rather than stored.
        POINT_COLOR = b.comment("Main point color as #RRGGBB. Near points blend to white, far points to deep blue.")
                .define("pointColor", "#33E6D9", EchoConfig::isColor);
        ENTITY_COLOR = b.comment("Color of creatures as #RRGGBB.")
                .define("entityColor", "#D0504C", EchoConfig::isColor);
        MATERIAL_TINTS = b.comment("Subtle tints: water is bluer, foliage greener, lava/fire orange.")
                .define("materialTints", true);
        SHOW_ENTITIES = b.comment("Show creatures as point silhouettes.")
                .define("showEntities", true);
        SHOW_TARGET_OUTLINE = b.comment("Draw a faint outline of the block you are looking at (within reach).")
                .define("showTargetOutline", true);
        HIDE_HAND = b.comment("Hide the first-person hand / held item.")
                .define("hideHand", false);
        b.pop();

        b.push("passive");
        PASSIVE_ENABLED = b.comment("Passive brilevo: loud sounds briefly reveal their surroundings.")
                .define("passiveEnabled", true);
        PASSIVE_STRENGTH = b.comment("Brightness of passive (sound) reveals relative to a manual pulse.")
                .defineInRange("passiveStrength", 0.5, 0.0, 1.0);
        SELF_FOOTSTEPS = b.comment("Your own footsteps reveal a tiny patch of ground around you.")
                .define("selfFootsteps", true);
        b.pop();

        b.push("performance");
        // At 20 bytes per point, the default of 1,000,000 points asks for 20,000,000 bytes, and
        // the maximum of 8,000,000 asks for 160,000,000 bytes.
        MAX_POINTS = b.comment("Size of the GPU point ring buffer (points). Uses 20 bytes of VRAM per point.")
                .defineInRange("maxPoints", 1_000_000, 100_000, 8_000_000);
        b.pop();

        // Must run after every define call, because values added to the builder later would not be
        // part of this spec.
        SPEC = b.build();
    }

    private EchoConfig() {
    }

    private static boolean isColor(Object o) {
        // Uses -1 as the fallback, so a non-String value or a string of the wrong length returns
        // -1 and is rejected.
        return o instanceof String s && parseColor(s, -1) != -1;
    }

    /** Parse {@code #RRGGBB} (or bare {@code RRGGBB}) into a 24-bit RGB int, or the fallback. */
    public static int parseColor(String s, int fallback) {
        if (s == null) return fallback;
        String t = s.trim();
        // The leading '#' is optional, so "#33E6D9" and "33E6D9" give the same result.
        if (t.startsWith("#")) t = t.substring(1);
        // The length is checked after trimming and stripping '#', so only exactly six characters
        // reach the parser.
        if (t.length() != 6) return fallback;
        try {
            // Radix 16 turns "33E6D9" into 0x33E6D9, which is 51*65536 + 230*256 + 217 =
            // 3,401,433.
            return Integer.parseInt(t, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String formatColor(int rgb) {
        // Only the low 24 bits are kept and padded to six uppercase digits, so 0xFF33E6D9 gives
        // "#33E6D9" and 0xFF00 gives "#00FF00".
        return String.format("#%06X", rgb & 0xFFFFFF);
    }
}
