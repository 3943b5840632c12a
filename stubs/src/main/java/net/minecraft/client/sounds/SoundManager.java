// Stand-in (the game host is not available here).
package net.minecraft.client.sounds;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing aloud: prints each sound and tells every listener, as the game's sound engine does. */
public class SoundManager {
    private final List<SoundEventListener> listeners = new CopyOnWriteArrayList<>();
    private final WeighedSoundEvents events = new WeighedSoundEvents();

    public void m_120374_(SoundEventListener listener) { listeners.add(listener); }

    public void m_120367_(SoundInstance sound) {
        System.out.println(String.format(Locale.ROOT, "[sound] %s %s at %s volume %.2f pitch %.2f", sound.m_7904_(),
                sound.m_8070_().name().toLowerCase(Locale.ROOT),
                sound.m_7796_() ? "listener" : String.format(Locale.ROOT, "%.1f %.1f %.1f", sound.m_7772_(), sound.m_7780_(), sound.m_7778_()),
                sound.m_7769_(), sound.getPitch()));
        for (SoundEventListener l : listeners) l.m_6985_(sound, events);
    }
}
