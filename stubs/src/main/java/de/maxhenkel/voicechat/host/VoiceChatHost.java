// Stand-in of the Simple Voice Chat client (not available here): loads plugins and delivers speech from WAV files.
package de.maxhenkel.voicechat.host;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The voice chat client. {@link #load} finds and starts the plugins; the speak calls read a WAV file,
 * turn it into 48 kHz mono 16-bit PCM and hand it to the registered handlers in 20 ms frames of 960
 * samples, one frame every 20 ms on a background thread.
 */
public final class VoiceChatHost {

    public static final int SAMPLE_RATE = 48000;
    public static final int FRAME_SAMPLES = 960;
    private static final long FRAME_NANOS = 20_000_000L;

    private static final Logger LOGGER = LoggerFactory.getLogger("Voicechat");
    /**
     * Plugins receive an API object with no methods of its own, unlike the working API that the
     * real Simple Voice Chat client passes to initialize.
     */
    private static final VoicechatApi API = new VoicechatApi() {};
    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private record Handler(Class<?> type, Consumer<Object> consumer) {}

    private VoiceChatHost() {}

    /** Instantiates each class annotated {@link ForgeVoicechatPlugin}, then initializes it and registers its events. */
    public static void load(Iterable<Class<?>> classes) {
        for (Class<?> c : classes) {
            if (!c.isAnnotationPresent(ForgeVoicechatPlugin.class)) continue;
            VoicechatPlugin plugin;
            try {
                plugin = (VoicechatPlugin) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create voice chat plugin " + c.getName(), e);
            }
            plugin.initialize(API);
            plugin.registerEvents(new EventRegistration() {
                @Override
                public <T> void registerEvent(Class<T> eventClass, Consumer<T> handler) {
                    HANDLERS.add(new Handler(eventClass, e -> handler.accept(eventClass.cast(e))));
                }
            });
            LOGGER.info("Loaded voice chat plugin {}", plugin.getPluginId());
        }
    }

    /** The player's own microphone speaks the WAV file. */
    public static void speakOwn(Path wav, boolean whisper) {
        deliver(wav, "own microphone" + (whisper ? " (whisper)" : ""), frame -> new OwnSound(frame, whisper));
    }

    /** The entity (player) with this UUID speaks the WAV file. */
    public static void speakEntity(UUID speaker, Path wav, boolean whisper) {
        deliver(wav, "player " + speaker + (whisper ? " (whisper)" : ""), frame -> new EntityVoice(speaker, frame, whisper));
    }

    /** A voice at this place speaks the WAV file. */
    public static void speakAt(double x, double y, double z, Path wav) {
        Position at = new At(x, y, z);
        deliver(wav, "place " + x + " " + y + " " + z, frame -> new PlacedVoice(at, frame));
    }

    /**
     * Audio comes from a WAV file on disk, paced by a wall-clock timer on a new daemon thread for
     * each call, whereas the Simple Voice Chat client raises these events for frames captured from
     * the microphone or received from the server.
     */
    private static void deliver(Path wav, String who, Function<short[], Object> toEvent) {
        short[] pcm;
        try {
            pcm = read48kMono(wav);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.printf(Locale.ROOT, "[voice] %s speaks %s (%.2f s)%n", who, wav, pcm.length / (double) SAMPLE_RATE);
        if (HANDLERS.isEmpty()) return;
        Thread thread = new Thread(() -> {
            long start = System.nanoTime();
            for (int i = 0, off = 0; off < pcm.length; i++, off += FRAME_SAMPLES) {
                // Frame i has been "recorded" once (i + 1) × 20 ms have passed.
                long wait = start + (i + 1) * FRAME_NANOS - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // The last frame is padded with zeros to a full 960 samples.
                Object event = toEvent.apply(Arrays.copyOfRange(pcm, off, off + FRAME_SAMPLES));
                for (Handler h : HANDLERS) {
                    if (h.type().isInstance(event)) h.consumer().accept(event);
                }
            }
        }, "Voice chat delivery");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads a 16-bit PCM WAV file as 48 kHz mono: channels averaged, then linearly resampled. */
    private static short[] read48kMono(Path wav) throws IOException {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav.toFile())) {
            AudioFormat f = in.getFormat();
            if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding()) || f.getSampleSizeInBits() != 16) {
                throw new IOException("Not a 16-bit PCM WAV file: " + wav + " (" + f + ")");
            }
            byte[] b = in.readAllBytes();
            int channels = f.getChannels();
            boolean bigEndian = f.isBigEndian();
            double[] mono = new double[b.length / (2 * channels)];
            for (int i = 0; i < mono.length; i++) {
                double sum = 0;
                for (int c = 0; c < channels; c++) {
                    int k = (i * channels + c) * 2;
                    sum += bigEndian ? (b[k] << 8) | (b[k + 1] & 0xff) : (b[k + 1] << 8) | (b[k] & 0xff);
                }
                mono[i] = sum / channels;
            }
            return resample(mono, f.getSampleRate());
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("Not a WAV file: " + wav, e);
        }
    }

    private static short[] resample(double[] in, float rate) {
        short[] out = new short[(int) Math.round(in.length * (double) SAMPLE_RATE / rate)];
        int last = in.length - 1;
        for (int i = 0; i < out.length; i++) {
            double pos = i * (double) rate / SAMPLE_RATE;
            int j = (int) pos;
            double a = in[Math.min(j, last)];
            double b = in[Math.min(j + 1, last)];
            out[i] = (short) Math.round(a + (b - a) * (pos - j));
        }
        return out;
    }

    private record At(double x, double y, double z) implements Position {
        @Override public double getX() { return x; }
        @Override public double getY() { return y; }
        @Override public double getZ() { return z; }
    }

    private record OwnSound(short[] audio, boolean whisper) implements ClientSoundEvent {
        @Override public short[] getRawAudio() { return audio; }
        @Override public boolean isWhispering() { return whisper; }
    }

    private record EntityVoice(UUID speaker, short[] audio, boolean whisper)
            implements ClientReceiveSoundEvent.EntitySound {
        @Override public UUID getEntityId() { return speaker; }
        @Override public short[] getRawAudio() { return audio; }
        @Override public boolean isWhispering() { return whisper; }
    }

    private record PlacedVoice(Position position, short[] audio) implements ClientReceiveSoundEvent.LocationalSound {
        @Override public Position getPosition() { return position; }
        @Override public short[] getRawAudio() { return audio; }
    }
}
