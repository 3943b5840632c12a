package com.brilevo.client;

/**
 * The echo system's time source: seconds as a float since a fixed origin.
 */
public final class EchoClock {
    private static final long BASE = System.nanoTime();

    private EchoClock() {}

    public static float now() {
        // Seconds since class load. Float resolution coarsens over long sessions.
        return (float) ((System.nanoTime() - BASE) * 1.0e-9);
    }
}
