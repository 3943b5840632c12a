// Stand-in (the game host is not available here).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * No attenuation, looping, delay or random source is kept, though the game's sound instances carry
 * all of these.
 */
public record SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                                  boolean relative, double x, double y, double z) implements SoundInstance {
    /** A UI sound: relative to the listener, in the master category. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MASTER, volume, pitch, true, 0, 0, 0);
    }

    @Override public ResourceLocation m_7904_() { return location; }
    @Override public SoundSource m_8070_() { return source; }
    @Override public boolean m_7796_() { return relative; }
    @Override public double m_7772_() { return x; }
    @Override public double m_7780_() { return y; }
    @Override public double m_7778_() { return z; }
    @Override public float m_7769_() { return volume; }
    @Override public float getPitch() { return pitch; }
}
