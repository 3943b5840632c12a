/*
 * Checks what the mod leaves behind once the shared test game has started and run for a fifth of a
 * second. It expects three key mappings in a fixed order, the pulse cooldown overlay placed above
 * the crosshair, and a config-screen factory that builds an EchoConfigScreen. It also expects the
 * client TOML file on disk, the default scan radius of 24, and a TitleScreen still held in
 * mc.f_91080_.
 */
package com.brilevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilevo.client.gui.EchoConfigScreen;
import com.brilevo.config.EchoConfig;

import java.io.File;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.Test;

class BrilevoModTest {

    @Test
    void theGameLoadsTheModWithItsKeysOverlayConfigScreenAndConfig() {
        Minecraft mc = TestGame.get();
        // TestGame.run takes seconds of real time, so this is a fifth of a second of game loop
        // before anything is checked.
        TestGame.run(0.2);

        List<String> keys = mc.keyMappings.stream().map(KeyMapping::getName).toList();
        // Order matters here, because the next check reads index 0, the pulse mapping.
        assertEquals(List.of("key.brilevo.pulse", "key.brilevo.toggle", "key.brilevo.settings"), keys);
        assertEquals(82, mc.keyMappings.get(0).getKey().value());

        assertTrue(mc.overlays.stream().anyMatch(o -> o.id().toString().equals("brilevo:pulse_cooldown")
                && o.above().toString().equals("minecraft:crosshair")));

        ConfigScreenHandler.ConfigScreenFactory factory =
                ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        // The factory is applied with mc.f_91080_ as the parent, the same screen the last
        // assertion expects to still be a TitleScreen.
        assertInstanceOf(EchoConfigScreen.class, factory.screenFunction().apply(mc, mc.f_91080_));

        assertTrue(new File(TestGame.gameDir(), "config/brilevo-client.toml").isFile());
        assertEquals(24, EchoConfig.SCAN_RADIUS.get());
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
    }
}
