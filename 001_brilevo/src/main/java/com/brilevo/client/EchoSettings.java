/*
 * Copies every echo option from EchoConfig into a fresh instance and publishes it through the
 * volatile current field, so a reader that fetches current once sees one consistent set. Field
 * initialisers act as defaults while the config is not yet loaded. active() combines the
 * configured enabled flag with a session-only toggle that refresh never touches.
 */
package com.brilevo.client;

import com.brilevo.config.EchoConfig;

/**
 * A snapshot of the client config, republished on every refresh (config
 * load/reload and each client tick). Readers use this instead of the config
 * values directly.
 */
public final class EchoSettings {

    /**
     * refresh replaces the whole object instead of editing it, so a caller that reads it once into
     * a local gets values from a single refresh.
     */
    public static volatile EchoSettings current = new EchoSettings();

    public boolean enabled = true;
    public int scanRadius = 24;
    public float waveSpeed = 20f;
    public float fadeSeconds = 4f;
    public float pulseCooldown = 0.7f;
    public float pointDensity = 1.0f;
    public float pointSize = 1.0f;
    public float glow = 1.0f;
    /**
     * The same value is the fallback passed to parseColor in refresh, as 0xD0504C is for
     * entityColor.
     */
    public int pointColor = 0x33E6D9;
    public int entityColor = 0xD0504C;
    public boolean materialTints = true;
    public boolean showEntities = true;
    public boolean showTargetOutline = true;
    public boolean hideHand = false;
    public boolean passiveEnabled = true;
    public float passiveStrength = 0.5f;
    public boolean selfFootsteps = true;
    public int maxPoints = 1_000_000;

    /** Session-only runtime kill switch (toggled via keybind, not persisted). */
    public static volatile boolean sessionDisabled = false;

    public static void refresh() {
        EchoSettings s = new EchoSettings();
        // If a config read throws partway, the fields already read keep their config values and
        // the rest keep defaults.
        try {
            s.enabled = EchoConfig.ENABLED.get();
            s.scanRadius = EchoConfig.SCAN_RADIUS.get();
            s.waveSpeed = EchoConfig.WAVE_SPEED.get().floatValue();
            s.fadeSeconds = EchoConfig.FADE_SECONDS.get().floatValue();
            s.pulseCooldown = EchoConfig.PULSE_COOLDOWN.get().floatValue();
            s.pointDensity = EchoConfig.POINT_DENSITY.get().floatValue();
            s.pointSize = EchoConfig.POINT_SIZE.get().floatValue();
            s.glow = EchoConfig.GLOW_INTENSITY.get().floatValue();
            s.pointColor = EchoConfig.parseColor(EchoConfig.POINT_COLOR.get(), 0x33E6D9);
            s.entityColor = EchoConfig.parseColor(EchoConfig.ENTITY_COLOR.get(), 0xD0504C);
            s.materialTints = EchoConfig.MATERIAL_TINTS.get();
            s.showEntities = EchoConfig.SHOW_ENTITIES.get();
            s.showTargetOutline = EchoConfig.SHOW_TARGET_OUTLINE.get();
            s.hideHand = EchoConfig.HIDE_HAND.get();
            s.passiveEnabled = EchoConfig.PASSIVE_ENABLED.get();
            s.passiveStrength = EchoConfig.PASSIVE_STRENGTH.get().floatValue();
            s.selfFootsteps = EchoConfig.SELF_FOOTSTEPS.get();
            s.maxPoints = EchoConfig.MAX_POINTS.get();
        } catch (IllegalStateException notLoadedYet) {
            // Config not loaded yet: keep defaults.
        }
        // Published in every case, including after a failed read.
        current = s;
    }

    public static boolean active() {
        // sessionDisabled lives outside the snapshot, so the keybind toggle takes effect at once
        // and survives every refresh.
        return current.enabled && !sessionDisabled;
    }
}
