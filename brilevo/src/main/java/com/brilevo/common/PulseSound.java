package com.brilevo.common;

import java.util.Locale;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Selectable ping sounds, each with its own pitch. */
public enum PulseSound {
    /**
     * Ordinals are the network ids, so keep this order identical on client and server.
     */
    SCULK(1.0f),
    CHIME(1.6f),
    BELL(1.5f),
    RESONATE(1.2f),
    OFF(1.0f);

    public final float pitch;

    PulseSound(float pitch) {
        this.pitch = pitch;
    }

    /** The sound to play, or null for {@link #OFF}. */
    public SoundEvent sound() {
        return switch (this) {
            case SCULK -> SoundEvents.f_144212_;
            case CHIME -> SoundEvents.f_144243_;
            case BELL -> SoundEvents.f_12210_.m_203334_();
            case RESONATE -> SoundEvents.f_276532_;
            case OFF -> null;
        };
    }

    /**
     * Any id outside the table falls back to OFF, which plays nothing.
     */
    public static PulseSound byId(int id) {
        PulseSound[] v = values();
        return id >= 0 && id < v.length ? v[id] : OFF;
    }

    /** Lowercase constant name. */
    public String key() { return name().toLowerCase(Locale.ROOT); }
}
