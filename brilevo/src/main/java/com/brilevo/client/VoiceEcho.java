package com.brilevo.client;

import com.brilevo.BrilevoMod;
import com.brilevo.compat.voicechat.VoiceEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/**
 * Consumes speech events queued in {@link VoiceEvents} and turns them into
 * pulses: positional speech pulses at its position, a known speaker pulses at
 * that speaker, and the local player's own voice pulses at the player.
 */
final class VoiceEcho {

    /** Minimum time between pulses per key (seconds). */
    private static final float MIN_INTERVAL = 0.30f;

    /** Fixed key for the local player's own speech. */
    private static final UUID SELF = new UUID(0L, 0L);

    private static final boolean LOG =
            Boolean.getBoolean("brilevo.debug") || !System.getProperty("brilevo.voicetest", "").isEmpty();

    /** Last pulse time per key. */
    private final Map<UUID, Float> lastPulse = new HashMap<>();
    /** Peak loudness seen since the last pulse per key. */
    private final Map<UUID, Float> peakLoudness = new HashMap<>();

    /**
     * Drains the whole speech queue on every call.
     */
    void tick(Minecraft mc) {
        EchoSettings s = EchoSettings.current;
        ClientLevel level = mc.f_91073_;
        float now = EchoClock.now();

        VoiceEvents.Speech sp;
        while ((sp = VoiceEvents.poll()) != null) {
            // continue, not break: events that arrive with no level, no player or brilevo off
            // are still consumed, so they cannot fire later.
            if (level == null || mc.f_91074_ == null || !EchoSettings.active()) continue;

            if (sp.positional()) {
                // positional speech — keyed by its block column
                if (!s.voiceEcho) continue;
                // Keyed by floored x and z only, so speech at any height in one column shares a
                // throttle.
                UUID key = new UUID(Double.doubleToLongBits(Math.floor(sp.x())),
                        Double.doubleToLongBits(Math.floor(sp.z())));
                if (throttled(key, now, sp.loudness())) continue;
                // Radius grows with loudness: 3 blocks at zero, 8 at loudness 1.
                EchoController.INSTANCE.passivePulse(sp.x(), sp.y(), sp.z(), 3.0f + 5.0f * sp.loudness(),
                        sp.loudness());
                continue;
            }

            // local player's own voice — pulses only while they actually speak
            if (sp.speaker() == null) {
                // throttled() records the loudness before its interval check, so peaks heard while
                // throttled carry into the next pulse through peak().
                if (!s.ownVoiceEcho || throttled(SELF, now, sp.loudness())) continue;
                float loud = peak(SELF, sp.loudness());
                if (LOG) BrilevoMod.LOGGER.info("VOICE own voice loudness {}", loud);
                EchoController.INSTANCE.ownVoicePulse(loud, sp.whisper());
                continue;
            }

            if (!s.voiceEcho) continue;
            Entity player = level.m_46003_(sp.speaker());
            // Falls back to scanning every entity when the first lookup finds nothing.
            if (player == null) player = findEntity(level, sp.speaker());
            // Speech that resolves to the local player is ignored on this path.
            if (player == null || player == mc.f_91074_) continue;
            if (throttled(sp.speaker(), now, sp.loudness())) continue;
            float loud = peak(sp.speaker(), sp.loudness());
            if (LOG) BrilevoMod.LOGGER.info("VOICE speaker {} loudness {}", player.m_7755_().getString(), loud);
            EchoController.INSTANCE.speakerPulse(player, loud, sp.whisper());
        }
        // Pruning runs only once more than 64 keys exist, and drops keys idle for over 10 s, with
        // their peaks.
        if (lastPulse.size() > 64) {
            lastPulse.entrySet().removeIf(en -> now - en.getValue() > 10f);
            peakLoudness.keySet().retainAll(lastPulse.keySet());
        }
    }

    /** Records the peak loudness; returns true when this key pulsed too recently, otherwise records the pulse time. */
    private boolean throttled(UUID key, float now, float loudness) {
        // Merged before the interval check, so loudness from throttled events is kept.
        peakLoudness.merge(key, loudness, Math::max);
        Float last = lastPulse.get(key);
        if (last != null && now - last < MIN_INTERVAL) return true;
        lastPulse.put(key, now);
        return false;
    }

    /** Returns and clears the peak loudness accumulated since the last pulse. */
    private float peak(UUID key, float fallback) {
        // Removing the entry resets the peak for the next window; the fallback covers a key with
        // nothing recorded.
        Float p = peakLoudness.remove(key);
        return p != null ? p : fallback;
    }

    private static Entity findEntity(ClientLevel level, UUID id) {
        for (Entity e : level.m_104735_()) {
            if (id.equals(e.m_20148_())) return e;
        }
        return null;
    }
}
