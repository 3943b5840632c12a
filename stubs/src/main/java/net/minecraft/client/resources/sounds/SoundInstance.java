// Stand-in (the game host is not available here).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation m_7904_();

    SoundSource m_8070_();

    boolean m_7796_();

    double m_7772_();

    double m_7780_();

    double m_7778_();

    float m_7769_();

    float getPitch();
}
