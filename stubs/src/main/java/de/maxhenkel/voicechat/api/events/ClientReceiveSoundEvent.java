// Stand-in of Simple Voice Chat's plugin API (not available here): one received frame of voice audio.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Position;

import java.util.UUID;

public interface ClientReceiveSoundEvent {

    /** Voice of an entity (another player). */
    interface EntitySound extends ClientReceiveSoundEvent {

        UUID getEntityId();

        /** 20 ms of 16-bit 48 kHz mono PCM. */
        short[] getRawAudio();

        boolean isWhispering();
    }

    /** Voice at a fixed place. */
    interface LocationalSound extends ClientReceiveSoundEvent {

        Position getPosition();

        /** 20 ms of 16-bit 48 kHz mono PCM. */
        short[] getRawAudio();
    }
}
