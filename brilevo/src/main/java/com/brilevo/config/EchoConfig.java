/*
 * Declares the mod's Forge config schema in one static initializer. It pushes a named section onto
 * a ForgeConfigSpec.Builder, defines each value with a default (and an inclusive min/max for
 * numbers), pops the section, and builds SPEC last. All public value handles are assigned in that
 * same initializer, so every one is set before other code can read the class. Color strings are
 * checked through parseColor, which callers can also use to turn stored text into a packed RGB
 * int; formatColor turns an int back into text.
 */
package com.brilevo.config;

import com.brilevo.common.PulseSound;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All tunable settings.
 */
public final class EchoConfig {

    /**
     * Built only at the end of the static block, so it covers every value defined on the builder
     * above it.
     */
    public static final ForgeConfigSpec SPEC;

    // general
    public static final ForgeConfigSpec.BooleanValue ENABLED;

    // pulse
    public static final ForgeConfigSpec.IntValue SCAN_RADIUS;
    public static final ForgeConfigSpec.DoubleValue WAVE_SPEED;
    public static final ForgeConfigSpec.DoubleValue FADE_SECONDS;
    public static final ForgeConfigSpec.DoubleValue PULSE_COOLDOWN;

    // visuals and passive
    public static final ForgeConfigSpec.DoubleValue POINT_DENSITY;
    public static final ForgeConfigSpec.DoubleValue POINT_SIZE;
    public static final ForgeConfigSpec.DoubleValue GLOW_INTENSITY;
    public static final ForgeConfigSpec.ConfigValue<String> POINT_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> ENTITY_COLOR;
    public static final ForgeConfigSpec.BooleanValue PASSIVE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue PASSIVE_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue SELF_FOOTSTEPS;
    public static final ForgeConfigSpec.BooleanValue SHOW_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue ORE_HIGHLIGHT;
    public static final ForgeConfigSpec.BooleanValue ENTITIES_MATCH_WORLD;
    public static final ForgeConfigSpec.BooleanValue ENTITIES_THROUGH_WALLS;
    public static final ForgeConfigSpec.BooleanValue SHOW_TARGET_OUTLINE;
    public static final ForgeConfigSpec.BooleanValue HIDE_HAND;
    public static final ForgeConfigSpec.BooleanValue MATERIAL_TINTS;

    // performance
    public static final ForgeConfigSpec.IntValue MAX_POINTS;

    // simple voice chat
    public static final ForgeConfigSpec.BooleanValue VOICE_ECHO;
    public static final ForgeConfigSpec.BooleanValue OWN_VOICE_ECHO;
    public static final ForgeConfigSpec.DoubleValue VOICE_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue VOICE_DENSITY;

    // sound
    public static final ForgeConfigSpec.EnumValue<PulseSound> PULSE_SOUND;
    public static final ForgeConfigSpec.DoubleValue PULSE_VOLUME;
    public static final ForgeConfigSpec.BooleanValue PULSE_SOUND_PUBLIC;

    static {
        // Each push/pop pair groups keys under a section, so "scanRadius" sits at
        // pulse.scanRadius; a push without its pop would nest every later key under that section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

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
        POINT_COLOR = b.comment("Main point color as #RRGGBB. Near points blend to white, far points to deep blue.")
                .define("pointColor", "#33E6D9", EchoConfig::isColor);
        ENTITY_COLOR = b.comment("Color of creatures as #RRGGBB.")
                .define("entityColor", "#D0504C", EchoConfig::isColor);
        MATERIAL_TINTS = b.comment("Subtle tints: water is bluer, foliage greener, lava/fire orange.")
                .define("materialTints", true);
        ORE_HIGHLIGHT = b.comment("Ores get more points and a faint warm tint, so you can find them while blind.")
                .define("oreHighlight", true);
        SHOW_ENTITIES = b.comment("Show creatures as point silhouettes.")
                .define("showEntities", true);
        ENTITIES_MATCH_WORLD = b.comment("Creatures use the same colors as the environment, so they can only be told apart by their shape.")
                .define("entitiesMatchWorld", false);
        // Passing two strings produces a two-line comment in the config file.
        ENTITIES_THROUGH_WALLS = b.comment(
                "Creature silhouettes stay visible through walls. When false they are hidden behind blocks",
                "(costs some GPU time: the terrain is rendered invisibly for occlusion).")
                .define("entitiesThroughWalls", false);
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

        b.push("voice");
        VOICE_ECHO = b.comment("Simple Voice Chat: players who are speaking light up (their silhouette and surroundings).")
                .define("voiceEcho", true);
        OWN_VOICE_ECHO = b.comment("Simple Voice Chat: your own voice reveals the area around you.")
                .define("ownVoiceEcho", true);
        VOICE_STRENGTH = b.comment("Brightness of voice reveals (speaking players and the area around voices).")
                .defineInRange("voiceStrength", 0.6, 0.0, 1.0);
        VOICE_DENSITY = b.comment("Point density multiplier for voice reveals.")
                .defineInRange("voiceDensity", 1.0, 0.25, 3.0);
        b.pop();

        b.push("sound");
        PULSE_SOUND = b.comment("Sound of your sonar pulse.")
                .defineEnum("pulseSound", PulseSound.SCULK);
        PULSE_VOLUME = b.comment("Volume of the pulse sound.")
                .defineInRange("pulseVolume", 0.6, 0.0, 1.0);
        PULSE_SOUND_PUBLIC = b.comment("Other players hear your pulse (needs the mod on the server too).")
                .define("pulseSoundPublic", true);
        b.pop();

        b.push("performance");
        // At 20 bytes per point, the default 1,000,000 points needs 20,000,000 bytes and the
        // maximum 8,000,000 needs 160,000,000 bytes.
        MAX_POINTS = b.comment("Size of the GPU point ring buffer (points). Uses 20 bytes of VRAM per point.")
                .defineInRange("maxPoints", 1_000_000, 100_000, 8_000_000);
        b.pop();

        SPEC = b.build();
    }

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private EchoConfig() {}

    private static boolean isColor(Object obj) {
        // Anything other than a String fails. A string of six hex digits parses to a value between
        // 0 and 0xFFFFFF, so the -1 fallback never collides with such a color.
        return obj instanceof String s && parseColor(s, -1) != -1;
    }

    /** Parses #RRGGBB (or RRGGBB) into 0xRRGGBB, returns fallback on failure. */
    public static int parseColor(String s, int fallback) {
        // A null string yields the caller's fallback rather than an exception.
        if (s == null) {
            return fallback;
        }
        // Trimming and the optional '#' mean that " #33E6D9 " and "33E6D9" parse the same way.
        String t = s.trim();
        if (t.startsWith("#")) {
            t = t.substring(1);
        }
        // Exactly six characters must remain after the '#' is stripped, so the shorthand "#FFF"
        // returns the fallback.
        if (t.length() != 6) {
            return fallback;
        }
        try {
            // "33E6D9" parses to 0x33E6D9, which is 51*65536 + 230*256 + 217 = 3,401,433.
            // Characters that are not hex digits throw, and the catch below turns that into the
            // fallback.
            return Integer.parseInt(t, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String formatColor(int rgb) {
        // The mask keeps only the low 24 bits, so 0xFF33E6D9 formats as "#33E6D9". %06X zero-pads
        // to six uppercase digits, so 0x00FF00 becomes "#00FF00", which parseColor reads back to
        // the same value.
        return String.format("#%06X", rgb & 0xFFFFFF);
    }
}
