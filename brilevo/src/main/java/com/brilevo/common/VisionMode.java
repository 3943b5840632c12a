package com.brilevo.common;

import java.util.Locale;

/**
 * How a player's vision is configured by an operator ({@code /vision}).
 * Persisted in the player's Forge {@code PERSISTED_NBT} so it survives death and restarts.
 */
public enum VisionMode {
    /** Default: the player's own setting applies. */
    FREE,
    /** Locked to brilevo only. */
    BLIND,
    /** Locked to normal vision. */
    NORMAL;

    /**
     * Ids are ordinals saved in NBT and sent as a byte, so keep FREE first and never reorder.
     * Anything out of range reads as FREE.
     */
    public static VisionMode byId(int id) {
        VisionMode[] v = values();
        return id >= 0 && id < v.length ? v[id] : FREE;
    }

    /** Lang key fragment: {@code brilevo.vision.<key>}. */
    public String key() { return name().toLowerCase(Locale.ROOT); }
}
