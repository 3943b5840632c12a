/*
 * wav() builds a mono 48 kHz 16-bit little-endian WAV of 960-sample (20 ms) frames that alternate
 * between +a and -a, so each frame's RMS is a. The test feeds five frames to the voice host as the
 * player's own whisper and then drains VoiceEvents. Loudness is RMS/32768 × 7, and values at or
 * below 0.01 give no event: 46 gives 0.0098 and is dropped, 48 gives 0.0103 and is kept. 8000
 * gives 1.709, which is capped at 1.5.
 */
package com.brilevo.compat.voicechat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brilevo.TestGame;

import de.maxhenkel.voicechat.host.VoiceChatHost;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

public class VoiceEventsTest {

    /** A 48 kHz 16-bit WAV file of 20 ms frames, each a square wave of this amplitude (= RMS). */
    public static Path wav(int... amplitudes) throws IOException {
        ByteBuffer pcm = ByteBuffer.allocate(amplitudes.length * 1920).order(ByteOrder.LITTLE_ENDIAN);
        for (int a : amplitudes) for (int i = 0; i < 960; i++) pcm.putShort((short) (i % 2 == 0 ? a : -a));
        Path file = Files.createTempFile("voice", ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), new AudioFormat(48000, 16, 1, true, false),
                amplitudes.length * 960L), AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    @Test
    void ownVoiceFramesGiveRmsTimes7UpTo1_5AndNoneAtOrBelow0_01() throws Exception {
        TestGame.get();
        // Drains events left over from earlier tests.
        while (VoiceEvents.poll() != null) { }
        VoiceChatHost.speakOwn(wav(0, 46, 48, 3000, 8000), true);
        // The five frames last 100 ms, and 170 ms is allowed for all of them to arrive.
        Thread.sleep(170);
        List<Float> heard = new ArrayList<>();
        for (VoiceEvents.Speech s; (s = VoiceEvents.poll()) != null; ) {
            assertEquals(true, s.whisper() && s.speaker() == null);
            heard.add(s.loudness());
        }
        assertEquals(List.of(48 * 7 / 32768f, 3000 * 7 / 32768f, 1.5f), heard);
    }
}
