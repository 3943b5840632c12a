/*
 * Turns sounds heard on the client into passive echo pulses. It drops sounds when passive echoes
 * or brilevo are off, sounds in music, record, ambient, voice and master categories, rain,
 * ambience and music paths, and anything beyond 64 blocks. It then scales a path-based radius and
 * a loudness by the sound's volume and passes them to EchoController. A time map keyed by block
 * and path throttles repeats, and it is pruned at most every 5 s of EchoClock time.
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
 * Passively sprays transient echoes from nearby sounds — footsteps, explosions,
 * roars, combat cues. Deduplicated per (position,sound) so a continuous source
 * pings at most a few times a second.
 */
public final class PassiveSoundListener implements SoundEventListener {

    /**
     * Packed position-and-path key mapped to the EchoClock time of that key's last pulse.
     */
    private final Map<Long, Float> recent = new HashMap<>();
    /**
     * Starts at 0, so the first prune runs once the clock passes 5 s.
     */
    private float lastPrune;

    @Override
    public void m_6985_(SoundInstance sound, WeighedSoundEvents events) {
        EchoSettings s = EchoSettings.current;
        if (!s.passiveEnabled || !EchoSettings.active()) return;
        if (sound.m_7796_()) return;
        SoundSource src = sound.m_8070_();
        if (src == SoundSource.MUSIC || src == SoundSource.RECORDS || src == SoundSource.AMBIENT
                || src == SoundSource.VOICE || src == SoundSource.MASTER) {
            return;
        }
        String path = sound.m_7904_().m_135815_();
        // engine-level ambience that would otherwise be constant noise
        if (path.startsWith("weather.rain") || path.startsWith("ambient.") || path.startsWith("music")) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        double x = sound.m_7772_();
        double y = sound.m_7780_();
        double z = sound.m_7778_();
        double distSq = player.m_20275_(x, y, z);
        // Compares squared distance against 64 squared (4096), avoiding a square root.
        if (distSq > 64.0 * 64.0) return;

        float volume;
        // A sound whose volume read throws is treated as full volume 1.
        try { volume = sound.m_7769_(); } catch (RuntimeException ignored) { volume = 1f; }

        // self-noise: the player's own footfalls / self-targeted effects
        float radius = baseRadius(path);
        boolean step = path.endsWith(".step") || path.contains(".step");
        // Within about 1.1 blocks (squared distance under 1.2), a step or player sound counts as
        // the player's own noise.
        boolean self = distSq < 1.2 && (step || path.startsWith("entity.player"));
        if (self && step) {
            if (!s.selfFootsteps) return;
            radius = 2.6f;
        }
        // The volume factor is 0.75 + 0.25 × volume, clamped to [0.6, 2.0]; then the radius is
        // clamped to [1.5, 24]. For example, an explosion at volume 4 gives 20 × 1.75 = 35, which
        // is cut to 24.
        radius *= Mth.m_14036_(0.75f + 0.25f * volume, 0.6f, 2.0f);
        radius = Mth.m_14036_(radius, 1.5f, 24f);
        // Self noise is dimmed to 55% of the clamped volume.
        float loudness = Mth.m_14036_(volume, 0.1f, 1.5f) * (self ? 0.55f : 1f);

        float now = EchoClock.now();
        // Bits 0–21 hold x, 22–43 hold z, 44–53 hold y and 54–63 hold the path hash, so sounds
        // agreeing in those low bits share a key.
        long key = (Mth.m_14107_(x) & 0x3FFFFFL) | ((Mth.m_14107_(z) & 0x3FFFFFL) << 22)
                | ((Mth.m_14107_(y) & 0x3FFL) << 44) | ((long) (path.hashCode() & 0x3FF) << 54);
        Float last = recent.get(key);
        // The time is stored only when a pulse passes, so one steady source pulses at most four
        // times a second.
        if (last != null && now - last < 0.25f) return;
        recent.put(key, now);
        if (now - lastPrune > 5f) {
            lastPrune = now;
            Iterator<Map.Entry<Long, Float>> it = recent.entrySet().iterator();
            while (it.hasNext()) {
                // Entries older than 1 s are removed; they exceed the 0.25 s window and can no
                // longer throttle anything.
                if (now - it.next().getValue() > 1f) it.remove();
            }
        }

        EchoController.INSTANCE.passivePulse(x, y, z, radius, loudness);
    }

    /** Rough, path-matched propagation radius in blocks. */
    private static float baseRadius(String p) {
        if (p.contains("explode") || p.contains("explosion")) return 20f;
        if (p.equals("block.amethyst_block.chime") || p.equals("block.amethyst_block.resonate")
                || p.equals("block.note_block.bell") || p.equals("block.sculk_sensor.clicking")) return 9f;
        if (p.contains("thunder") || p.contains("lightning")) return 18f;
        if (p.contains("roar") || p.contains("sonic_boom") || p.contains("dragon")) return 14f;
        if (p.contains("shoot") || p.contains("crossbow") || p.contains("arrow")
                || p.contains("firework") || p.contains("trident.throw")) return 8f;
        if (p.contains("fuse") || p.contains("primed") || p.contains("hiss")) return 7f;
        if (p.contains("break") || p.contains("destroy")) return 6f;
        if (p.contains("hurt") || p.contains("death") || p.contains("attack") || p.contains("damage")
                || p.contains("crit") || p.contains("sweep") || p.contains("knockback")) return 6f;
        if (p.contains("door") || p.contains("chest") || p.contains("barrel") || p.contains("trapdoor")
                || p.contains("gate") || p.contains("piston") || p.contains("anvil") || p.contains("bell")) return 6f;
        if (p.contains("ambient") || p.contains("growl") || p.contains("idle") || p.contains("say")) return 5f;
        if (p.contains("splash") || p.contains("land") || p.contains("fall") || p.contains("swim")) return 4.5f;
        if (p.contains("place")) return 4f;
        if (p.contains("step")) return 3.2f;
        if (p.endsWith(".hit")) return 2.5f;
        return 4f;
    }
}
