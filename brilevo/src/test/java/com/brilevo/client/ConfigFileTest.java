/*
 * Checks the client TOML file against EchoConfig. It must hold one key line per config value, and
 * an outside edit made while the game runs must be picked up and corrected. The edit is undone in
 * finally through FrameJobsTest.restoreConfig, because every later test shares this file and
 * EchoSettings.current.
 */
package com.brilevo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilevo.TestGame;
import com.brilevo.config.EchoConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigFileTest {

    @Test
    void theFileHoldsEveryValueAndAnEditWhileRunningIsReadCorrected() throws Exception {
        var config = FrameJobsTest.configValues();
        Path file = TestGame.gameDir().toPath().resolve("config/brilevo-client.toml");
        String text = Files.readString(file);
        // Counting lines shaped like key = value against the number of ConfigValue fields shows no
        // value is missing from the file or written twice.
        assertEquals(config.size(), text.lines().filter(l -> l.matches("\\s*\\w+ = .*")).count());
        try {
            // Three edits land together. A valid boolean flip must take effect, scanRadius 500
            // must come back as 24, and a colour with a non-hex G must come back as #33E6D9.
            Files.writeString(file, text.replaceAll("passiveEnabled = \\w+", "passiveEnabled = false")
                    .replaceAll("scanRadius = \\d+", "scanRadius = 500").replaceAll("pointColor = \"#?\\w+\"", "pointColor = \"#12345G\""));
            // no tick runs: only the watcher's Reloading refreshes
            for (int i = 0; i < 60 && EchoSettings.current.passiveEnabled; i++) Thread.sleep(50);
            // The wait above polls up to 60 times 50 ms, about three seconds, stopping as soon as
            // the flag flips; this assertion fails if the reload never came.
            assertEquals(false, EchoSettings.current.passiveEnabled);
            assertEquals(24, EchoSettings.current.scanRadius);
            text = Files.readString(file);
            // Reading the file again shows the bad values were not only ignored in memory but
            // written back corrected.
            assertTrue(text.contains("scanRadius = 24") && text.contains("pointColor = \"#33E6D9\""));
        } finally {
            FrameJobsTest.restoreConfig(config);
        }
    }

    @Test
    void parseColorTakesSixHexDigitsAndAnOptionalHash() {
        // Surrounding spaces and lower case are accepted; the second argument is returned for
        // null, a three-digit form and a non-hex digit.
        assertEquals(0x33E6D9, EchoConfig.parseColor(" #33e6d9 ", 7));
        assertEquals(0xABCDEF, EchoConfig.parseColor("ABCDEF", 7));
        for (String bad : new String[]{null, "#FFF", "#12345G"}) assertEquals(7, EchoConfig.parseColor(bad, 7));
    }
}
