/*
 * Checks how BrilevoConfig.load treats config/brilevo.json in the shared game folder. An outdated
 * file is corrected and written back, and a missing or unparseable file is replaced by the
 * defaults. Both tests use the same path, so each writes or deletes the file to set its own
 * starting state.
 */
package com.brilevo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilevo.TestGame;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class BrilevoConfigTest {
    private final Path file = TestGame.gameDir().toPath().resolve("config/brilevo.json");

    @Test
    void anOlderFileIsMigratedClampedAndWrittenBack() throws IOException {
        Files.createDirectories(file.getParent());
        // Revision 152 must come back as 156. The corrections expected are cooldownTicks 999 to
        // 18, colour channels 300 and -5 to 255 and 0, colorValuableR 1 to 255, and both false
        // flags to true. colorBlockG 7 survives, so not every field is reset.
        Files.writeString(file, "{\"configRevision\": 152, \"cooldownTicks\": 999, \"colorBlockR\": 300, \"colorBlockG\": 7,"
                + " \"colorEdgeB\": -5, \"colorValuableR\": 1, \"brokenBlockFadeEnabled\": false, \"fluidPenetration\": false}");
        BrilevoConfig loaded = BrilevoConfig.load();

        // Parsing the file again with a plain Gson and checking that result too proves the
        // corrected values were written to disk, not only returned.
        BrilevoConfig written = new Gson().fromJson(Files.readString(file), BrilevoConfig.class);
        for (BrilevoConfig c : new BrilevoConfig[]{loaded, written}) {
            assertEquals(156, c.configRevision);
            assertEquals(18, c.cooldownTicks);
            assertEquals(255, c.colorBlockR);
            assertEquals(7, c.colorBlockG);
            assertEquals(0, c.colorEdgeB);
            assertEquals(255, c.colorValuableR);
            assertTrue(c.brokenBlockFadeEnabled);
            assertTrue(c.fluidPenetration);
        }
        // dotBrightness was absent from the old file, so finding it shows missing fields are
        // filled in on write; the space after the colon assumes pretty-printed output.
        assertTrue(Files.readString(file).contains("\"dotBrightness\": 1.5"));
    }

    @Test
    void aMissingOrBrokenFileIsReplacedByTheDefaults() throws IOException {
        Gson pretty = new GsonBuilder().setPrettyPrinting().create();
        // The expected text is a pretty-printed default object, so comparing whole strings also
        // pins field order and formatting of what load writes.
        String defaults = pretty.toJson(new BrilevoConfig());
        Files.deleteIfExists(file);
        assertEquals(defaults, pretty.toJson(BrilevoConfig.load()));
        assertEquals(defaults, Files.readString(file));

        // A truncated JSON object fails to parse; load must hand back the defaults and overwrite
        // the broken file rather than keep it.
        Files.writeString(file, "{\"configRevision\": 150, \"colorBlockR\": ");
        assertEquals(defaults, pretty.toJson(BrilevoConfig.load()));
        assertEquals(defaults, Files.readString(file));
    }
}
