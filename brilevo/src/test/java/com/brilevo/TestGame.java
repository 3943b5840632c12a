package com.brilevo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;

/** The one game of the test JVM: started as the stand-in's main does, in a fresh game folder. */
public final class TestGame {
    private static Minecraft mc;

    private TestGame() {}

    public static synchronized Minecraft get() {
        if (mc == null) {
            try {
                mc = new Minecraft(Files.createTempDirectory("brilevo-run").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            mc.init();
        }
        return mc;
    }

    /** Runs the game loop for this many seconds of real time. */
    public static void run(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) get().runOnce();
    }

    public static File gameDir() { return get().f_91069_; }
}
