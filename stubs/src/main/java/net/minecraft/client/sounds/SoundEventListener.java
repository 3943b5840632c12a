// Stand-in (the game host is not available here).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public interface SoundEventListener {
    void m_6985_(SoundInstance sound, WeighedSoundEvents events);
}
