/*
 * Filters every sound event the client plays and turns those with a world position into small echo
 * pulses at their source. A sound passes only if passive mode and the echo system are on, it is
 * not relative, it is not from music, record, ambient, voice or master sources, its path is not
 * rain, ambient or music, and it lies within 64 blocks of the player. Its radius comes from
 * keywords in the sound path, scaled by volume, with a shorter, quieter echo for the player's own
 * footsteps. Repeats from the same block and sound within a quarter second are dropped before
 * EchoController.passivePulse is called.
 */
package com.brilevo.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Passive mode. Every sound played around the player is filtered for
 * "worth revealing" (non-musical, non-ambient, within range) and converted
 * into a weak echo pulse at the sound's source position.
 */
public final class PassiveSoundListener implements SoundEventListener {

    /** Recently echoed (quantised source position+event) → last echo time. */
    private final Map<Long, Float> recent = new HashMap<>();
    /**
     * Time of the last sweep of recent; sweeps run at most once every five seconds.
     */
    private float lastPrune;

    @Override
    public void m_6985_(SoundInstance sound, WeighedSoundEvents events) {
        EchoSettings s = EchoSettings.current;
        if (!s.passiveEnabled || !EchoSettings.active() || sound.m_7796_()) {
            return; // relative sounds have no world position → nothing to echo
        }
        SoundSource src = sound.m_8070_();
        if (src == SoundSource.MUSIC || src == SoundSource.RECORDS
                || src == SoundSource.AMBIENT || src == SoundSource.VOICE
                || src == SoundSource.MASTER) {
            return; // ambience/music are not reveal-worthy
        }
        String path = sound.m_7904_().m_135815_();
        if (path.startsWith("weather.rain") || path.startsWith("ambient.") || path.startsWith("music")) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        double x = sound.m_7772_();
        double y = sound.m_7780_();
        double z = sound.m_7778_();
        double distSq = player.m_20275_(x, y, z);
        // Squared-distance test: 64 × 64 = 4096, so sounds farther than 64 blocks are ignored.
        if (distSq > 64.0 * 64.0) {
            return;
        }
        float volume;
        try {
            volume = sound.m_7769_();
        } catch (RuntimeException e) {
            // A volume lookup that throws is treated as full volume.
            volume = 1.0f;
        }

        float radius = baseRadius(path);
        boolean step = path.endsWith(".step") || path.contains(".step");
        // A self sound is a step or player sound whose squared distance is under 1.2, about 1.1
        // blocks.
        boolean self = distSq < 1.2 && (step || path.startsWith("entity.player"));
        if (self && step) {
            if (!s.selfFootsteps) {
                return;
            }
            radius = 2.6f; // short echo at your own feet
        }
        // Volume 1 leaves the radius unchanged and volume 2 multiplies it by 1.25; the factor
        // stays within 0.6–2 and the radius within 1.5–24. Example: an explosion at volume 2 gives
        // 20 × 1.25 = 25, held at 24.
        radius *= Mth.m_14036_(0.75f + 0.25f * volume, 0.6f, 2.0f);
        radius = Mth.m_14036_(radius, 1.5f, 24f);
        // All of the player's own sounds, steps or not, get 55% loudness.
        float loudness = Mth.m_14036_(volume, 0.1f, 1.5f) * (self ? 0.55f : 1.0f);

        // De-dup repeated sounds within a short window (rapid-fire sources like
        // anvils or block breaking would otherwise emit every single tick).
        float now = EchoClock.now();
        // Packs 22 bits of block x, 22 of z, 10 of y and 10 of the path hash into one long, so the
        // same sound at the same block maps to the same entry.
        long key = (((long) Mth.m_14107_(x)) & 0x3fffffL)
                | ((((long) Mth.m_14107_(z)) & 0x3fffffL) << 22)
                | ((((long) Mth.m_14107_(y)) & 0x3ffL) << 44)
                | ((long) (path.hashCode() & 0x3ff) << 54);
        Float last = recent.get(key);
        // A repeat within 0.25 s is dropped without updating its timestamp, so a steady source
        // echoes about four times a second.
        if (last != null && now - last < 0.25f) {
            return;
        }
        recent.put(key, now);
        // Every five seconds, entries older than one second are removed, keeping the map sized to
        // recent activity.
        if (now - lastPrune > 5f) {
            lastPrune = now;
            Iterator<Map.Entry<Long, Float>> it = recent.entrySet().iterator();
            while (it.hasNext()) {
                if (now - it.next().getValue() > 1f) {
                    it.remove();
                }
            }
        }

        EchoController.INSTANCE.passivePulse(x, y, z, radius, loudness);
    }

    /**
     * Returns the radius of the first matching keyword, so order settles overlaps: a path
     * containing both explode and break gets 20. Example: block.stone.step matches nothing earlier
     * and gets 3.2; paths matching no keyword get 4.
     */
    private static float baseRadius(String path) {
        if (path.contains("explode") || path.contains("explosion")) return 20f;
        if (path.contains("thunder") || path.contains("lightning")) return 18f;
        if (path.contains("roar") || path.contains("sonic_boom") || path.contains("dragon")) return 14f;
        if (path.contains("shoot") || path.contains("crossbow") || path.contains("arrow")
                || path.contains("firework") || path.contains("trident.throw")) return 8f;
        if (path.contains("fuse") || path.contains("primed") || path.contains("hiss")) return 7f;
        if (path.contains("break") || path.contains("destroy")) return 6f;
        if (path.contains("hurt") || path.contains("death") || path.contains("attack")
                || path.contains("damage") || path.contains("crit") || path.contains("sweep")
                || path.contains("knockback")) return 6f;
        if (path.contains("door") || path.contains("chest") || path.contains("barrel")
                || path.contains("trapdoor") || path.contains("gate") || path.contains("piston")
                || path.contains("anvil") || path.contains("bell")) return 6f;
        if (path.contains("ambient") || path.contains("growl") || path.contains("idle")
                || path.contains("say")) return 5f;
        if (path.contains("splash") || path.contains("land") || path.contains("fall")
                || path.contains("swim")) return 4.5f;
        if (path.contains("place")) return 4f;
        if (path.contains("step")) return 3.2f;
        if (path.endsWith(".hit")) return 2.5f;
        return 4f;
    }
}
