package com.brilevo.client;

import com.brilevo.common.PulseSound;
import com.brilevo.common.VisionMode;
import com.brilevo.config.EchoConfig;

/**
 * Client-side snapshot of every BrileVo knob, plus the server overrides
 * (force mode / disable). {@link #refresh()} builds a new instance from the
 * {@link EchoConfig} values and swaps it in; readers use the current instance
 * without touching the config system.
 */
public final class EchoSettings {

    // ---- wave ----
    public boolean enabled = true;
    public int scanRadius = 24;
    public float waveSpeed = 20f;
    public float fadeSeconds = 4f;
    public float pulseCooldown = 0.7f;
    // ---- points ----
    public float pointDensity = 1f;
    public float pointSize = 1f;
    public float glow = 1f;
    public int pointColor = 0x33E6D9;
    public int entityColor = 0xD0504C;
    public boolean materialTints = true;
    // ---- scene ----
    public boolean showEntities = true;
    public boolean showTargetOutline = true;
    public boolean hideHand = false;
    // ---- passive ----
    public boolean passiveEnabled = true;
    public float passiveStrength = 0.5f;
    public boolean selfFootsteps = true;
    public boolean oreHighlight = true;
    public int maxPoints = 1_000_000;
    // ---- advanced ----
    public boolean entitiesMatchWorld = false;
    public boolean entitiesThroughWalls = false;
    // ---- voice (Simple Voice Chat interop) ----
    public boolean voiceEcho = true;
    public boolean ownVoiceEcho = true;
    public float voiceStrength = 0.6f;
    public float voiceDensity = 1f;
    // ---- active-pulse sound ----
    /** Sound for the player's own pulses. */
    public PulseSound pulseSound = PulseSound.SCULK;
    public float pulseVolume = 0.6f;
    public boolean pulseSoundPublic = true;
    // ---- server overrides ----
    public static volatile boolean sessionDisabled = false;
    public static volatile VisionMode serverForce = VisionMode.FREE;

    /**
     * refresh() swaps this reference instead of editing fields, so a reader that takes one
     * instance sees one consistent set of values.
     */
    public static volatile EchoSettings current = new EchoSettings();

    /** Rebuild the snapshot from the config file. */
    public static void refresh() {
        // Filled in aside and published only at the end, so readers never see a partly copied
        // snapshot.
        EchoSettings s = new EchoSettings();
        // If a getter throws IllegalStateException partway, fields already copied keep their
        // config values and the rest keep defaults; that mixed snapshot is still published.
        try {
            s.enabled = EchoConfig.ENABLED.get();
            s.scanRadius = EchoConfig.SCAN_RADIUS.get();
            s.waveSpeed = EchoConfig.WAVE_SPEED.get().floatValue();
            s.fadeSeconds = EchoConfig.FADE_SECONDS.get().floatValue();
            s.pulseCooldown = EchoConfig.PULSE_COOLDOWN.get().floatValue();
            s.pointDensity = EchoConfig.POINT_DENSITY.get().floatValue();
            s.pointSize = EchoConfig.POINT_SIZE.get().floatValue();
            s.glow = EchoConfig.GLOW_INTENSITY.get().floatValue();
            // The fallback colours equal the field defaults, so an unparsable colour string
            // behaves like the default.
            s.pointColor = EchoConfig.parseColor(EchoConfig.POINT_COLOR.get(), 0x33E6D9);
            s.entityColor = EchoConfig.parseColor(EchoConfig.ENTITY_COLOR.get(), 0xD0504C);
            s.materialTints = EchoConfig.MATERIAL_TINTS.get();
            s.showEntities = EchoConfig.SHOW_ENTITIES.get();
            s.showTargetOutline = EchoConfig.SHOW_TARGET_OUTLINE.get();
            s.hideHand = EchoConfig.HIDE_HAND.get();
            s.passiveEnabled = EchoConfig.PASSIVE_ENABLED.get();
            s.passiveStrength = EchoConfig.PASSIVE_STRENGTH.get().floatValue();
            s.selfFootsteps = EchoConfig.SELF_FOOTSTEPS.get();
            s.oreHighlight = EchoConfig.ORE_HIGHLIGHT.get();
            s.maxPoints = EchoConfig.MAX_POINTS.get();
            s.entitiesMatchWorld = EchoConfig.ENTITIES_MATCH_WORLD.get();
            s.entitiesThroughWalls = EchoConfig.ENTITIES_THROUGH_WALLS.get();
            s.voiceEcho = EchoConfig.VOICE_ECHO.get();
            s.ownVoiceEcho = EchoConfig.OWN_VOICE_ECHO.get();
            s.voiceStrength = EchoConfig.VOICE_STRENGTH.get().floatValue();
            s.voiceDensity = EchoConfig.VOICE_DENSITY.get().floatValue();
            s.pulseSound = EchoConfig.PULSE_SOUND.get();
            s.pulseVolume = EchoConfig.PULSE_VOLUME.get().floatValue();
            s.pulseSoundPublic = EchoConfig.PULSE_SOUND_PUBLIC.get();
        } catch (IllegalStateException ignored) {
            // config not yet loaded — keep defaults
        }
        current = s;
    }

    /** Is BrileVo live for the local player right now (all overrides applied)? */
    public static boolean active() {
        // BLIND forces brilevo on even when the player or session disabled it; NORMAL forces
        // it off; any other mode defers to enabled and sessionDisabled.
        return switch (serverForce) {
            case BLIND -> true;
            case NORMAL -> false;
            default -> current.enabled && !sessionDisabled;
        };
    }

    /** Entities are occluded by terrain unless they are shown through walls. */
    public static boolean occludeEntities() {
        // With showEntities off this returns false, whatever entitiesThroughWalls says.
        return current.showEntities && !current.entitiesThroughWalls;
    }
}
