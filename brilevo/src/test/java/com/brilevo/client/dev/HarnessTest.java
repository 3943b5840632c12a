/*
 * Runs the game's main class in a child JVM with brilevo.mobtest set and a new temp directory as
 * its argument, and expects it to exit with code 0 within 90 seconds. Its output and errors go to
 * one log file, which serves as the message of each assertion. The log must list point counts
 * including a zombie, and four screenshots must be non-empty.
 */
package com.brilevo.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HarnessTest {

    /** The shortest harness, in a game of its own started as the README says, runs to its end. */
    @Test
    void mobTestRunsToItsEndWithItsPointCountsAndScreenshots() throws Exception {
        Path dir = Files.createTempDirectory("brilevo-mobtest");
        File log = dir.resolve("out.log").toFile();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dbrilevo.mobtest=true", "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", dir.toString())
                .redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = p.waitFor(90, TimeUnit.SECONDS);
        // A game still running after 90 seconds is killed, and ended stays false, so the next
        // assertion fails and shows the log.
        if (!ended) p.destroyForcibly();
        String out = Files.readString(log.toPath());
        assertTrue(ended, out);
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.matches("(?s).*MOBTEST model points per type: \\{.*zombie=\\d+.*"), out);
        for (String shot : new String[]{"01_mob_rows", "02_spider_in_grass", "03_ores_on", "04_ores_off"}) {
            assertTrue(Files.size(dir.resolve("screenshots/mobtest_" + shot + ".png")) > 0, shot);
        }
    }
}
