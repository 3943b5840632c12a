// Stand-in of Simple Voice Chat's plugin API (not available here): one frame of the player's own microphone.
package de.maxhenkel.voicechat.api.events;

public interface ClientSoundEvent {

    /** 20 ms of 16-bit 48 kHz mono PCM. */
    short[] getRawAudio();

    boolean isWhispering();
}
