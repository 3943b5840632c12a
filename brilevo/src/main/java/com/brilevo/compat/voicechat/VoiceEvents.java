package com.brilevo.compat.voicechat;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bridge from Simple Voice Chat to the rest of the mod. {@link EchoVoicePlugin} pushes a
 * {@link Speech} here and consumers drain it with {@link #poll()}. Holding only plain records keeps
 * Simple Voice Chat classes out of anything loaded when it is absent.
 */
public final class VoiceEvents {

    /**
     * One speech burst. Entity sounds carry the speaker; locational sounds carry an exact position
     * ({@code positional=true}); a null speaker + non-positional is the player's own voice.
     */
    public record Speech(UUID speaker, boolean positional, double x, double y, double z, float loudness,
                         boolean whisper) {}

    /**
     * This is a concurrent queue because the plugin callbacks and the poll consumer may run on
     * different threads.
     */
    private static final ConcurrentLinkedQueue<Speech> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * The field is volatile, so a thread reading voiceChatPresent sees the flag once initialize
     * has set it.
     */
    private static volatile boolean present = false;

    private VoiceEvents() {}

    public static boolean voiceChatPresent() { return present; }

    /** Called from the plugin's {@code initialize} (only runs when Simple Voice Chat is installed). */
    static void markPresent() { present = true; }

    static void push(Speech s) {
        // When the queue is full, the new frame is dropped and the older ones are kept.
        if (QUEUE.size() < 256) QUEUE.add(s); // hard cap so the queue can't grow without bound
    }

    /** Takes the next queued speech, or null if none. */
    public static Speech poll() { return QUEUE.poll(); }

    /** RMS loudness of a PCM frame, scaled by 7 and clamped to 1.5.
     *  Returns 0 for null or empty input. */
    static float loudness(short[] pcm) {
        if (pcm == null || pcm.length == 0) return 0f;
        double sum = 0;
        // The sum is kept as a double because each square can reach 32768² ≈ 1.07e9, so an int sum
        // would overflow after two samples.
        for (short v : pcm) sum += (double) v * v;
        double rms = Math.sqrt(sum / pcm.length) / 32768.0; // 0..1 linear
        // For example, RMS 0.1 gives 0.7, and any RMS above 1.5 / 7 ≈ 0.214 is clamped to 1.5.
        return (float) Math.min(1.5, rms * 7.0);
    }
}
