/*
 * Drives the settings screens with PlayerInput clicks, drags and keys, then checks widget labels,
 * the live EchoSettings.current values and the client TOML file. Widgets are found by the start of
 * their label among the children of mc.f_91080_ and clicked 10 pixels below their top edge. Text
 * colours are read from the runs of a freshly rendered frame. Each test starts with no world and
 * ends with no screen, no world and the config put back, so tests can run in any order against the
 * one shared game.
 */
package com.brilevo.client;

import static com.brilevo.client.FrameJobsTest.mc;
import static com.brilevo.client.FrameJobsTest.player;
import static org.junit.jupiter.api.Assertions.*;

import com.brilevo.TestGame;
import com.brilevo.client.gui.EchoConfigScreen;
import com.brilevo.client.gui.VoiceConfigScreen;
import com.brilevo.config.EchoConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings screens, played by mouse and keys. */
class SettingsScreenTest {
    private Map<ConfigValue<Object>, Object> config;

    @BeforeEach
    void keepConfig() throws IllegalAccessException {
        config = FrameJobsTest.configValues();
        // Tests begin outside any world, so a screen opened by the config action has the title
        // screen as its parent.
        if (mc.f_91073_ != null) mc.leaveWorld();
    }

    @AfterEach
    void restore() {
        // Setting the screen to null leaves none open for the next test.
        mc.m_91152_(null);
        FrameJobsTest.restoreConfig(config);
        if (mc.f_91073_ != null) mc.leaveWorld();
    }

    static AbstractWidget widget(String label) {
        for (var c : mc.f_91080_.m_6702_()) {
            // The first widget whose label starts with the text is returned, so callers pass
            // enough of the label to tell widgets apart.
            if (c instanceof AbstractWidget w && w.getMessage().getString().startsWith(label)) return w;
        }
        throw new AssertionError("no widget " + label);
    }

    static void click(AbstractWidget w, int dx) {
        // dx picks the x inside the widget, which for a slider chooses the value; the press and
        // release go to the same point.
        player.perform("click " + (w.m_252754_() + dx) + " " + (w.m_252907_() + 10));
        player.perform("release " + (w.m_252754_() + dx) + " " + (w.m_252907_() + 10));
    }

    /** The colour the last frame drew this part of a text in. */
    static int colourOf(String part) {
        mc.renderFrame(0f);
        for (GuiGraphics.Text t : mc.lastGui.texts) {
            // Each drawn text is split into runs with their own colour. The first run equal to
            // part gives the answer, so a part drawn twice returns its earlier colour.
            for (GuiGraphics.Run r : t.runs()) if (r.text().equals(part)) return r.rgb();
        }
        throw new AssertionError("no text " + part);
    }

    static String file() throws IOException {
        return Files.readString(TestGame.gameDir().toPath().resolve("config/brilevo-client.toml"));
    }

    /** How many settings differ between two snapshots. */
    static int changed(EchoSettings a, EchoSettings b) throws IllegalAccessException {
        int n = 0;
        for (Field f : EchoSettings.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Objects.equals(f.get(a), f.get(b))) n++;
        }
        return n;
    }

    @Test
    void settingsKeyAndConfigButtonOpenTheScreenAndDoneOrEscReturnToTheParent() {
        player.perform("config");
        click(widget("Done"), 100);
        assertInstanceOf(TitleScreen.class, mc.f_91080_);

        player.perform("join settings_key flat");
        player.perform("press O");
        TestGame.run(0.1);
        assertInstanceOf(EchoConfigScreen.class, mc.f_91080_);
        player.perform("press ESCAPE");
        assertNull(mc.f_91080_);
    }

    @Test
    void everySliderToggleAndButtonChangesItsLiveSettingAndTheFile() throws Exception {
        player.perform("config");
        int n = 0;
        // The loop walks a copy of the children, so clicks that change the screen don't alter what
        // is being iterated.
        for (var c : List.copyOf(mc.f_91080_.m_6702_())) {
            AbstractWidget w = (AbstractWidget) c;
            String label = w.getMessage().getString(), before = file();
            // Done and the Voice tab are skipped; every other widget is clicked 3 pixels from its
            // right edge, which for a slider means close to its top value.
            if (label.equals("Done") || label.startsWith("Voice")) continue;
            EchoSettings old = EchoSettings.current;
            FrameJobsTest.sounds.clear();
            click(w, w.m_5711_() - 3);
            n++;
            assertNotEquals(label, w.getMessage().getString());
            // Exactly one EchoSettings field may differ from the snapshot taken before the click,
            // so no control changes a second setting as a side effect.
            assertEquals(1, changed(old, EchoSettings.current), label);
            // Sliders are left out of the file check because their writes are throttled while
            // dragging, as the slider test below shows.
            if (!(w instanceof AbstractSliderButton)) assertNotEquals(before, file(), label + " writes the file at once");
            if (label.startsWith("Pulse sound")) assertEquals(1, FrameJobsTest.sounds.size(), "the preview");
        }
        // 22 is the number of controls clicked, so adding or removing a setting on the screen
        // changes it.
        assertEquals(22, n);
    }

    @Test
    void voiceTabShowsTheVoiceSettingsAndTheStatusAndBackReturns() throws IOException {
        player.perform("config");
        click(widget("Voice..."), 10);
        assertInstanceOf(VoiceConfigScreen.class, mc.f_91080_);
        assertEquals(0x7FFF9F, colourOf("Simple Voice Chat detected"));
        click(widget("Voice echo"), 10);
        assertFalse(EchoSettings.current.voiceEcho);
        assertTrue(file().contains("voiceEcho = false"));
        // The file is only checked after Back, so this value may reach it on release or when the
        // tab is left.
        click(widget("Voice strength"), 4);
        assertEquals(0f, EchoSettings.current.voiceStrength);
        click(widget("Back"), 10);
        assertInstanceOf(EchoConfigScreen.class, mc.f_91080_);
        assertTrue(file().contains("voiceStrength = 0.0"));
    }

    @Test
    void sliderWritesAtMostEvery300MsWhileDraggingAndOnReleaseAndEscCommitsTheRest() throws IOException {
        player.perform("config");
        // Each 10 pixels is 4 blocks here. The click at 240 writes 36 at once, and the drag to 260
        // shows 44 but keeps 36 because the last write was under 300 ms ago. After 0.35 s the drag
        // to 280 takes 52, the drag to 290 falls inside the new window, and the release at 290
        // writes 56.
        player.perform("click 240 36");
        assertEquals(36, EchoConfig.SCAN_RADIUS.get(), "the first change is written at once");
        player.perform("drag 260 36");
        assertEquals("Pulse radius: 44", widget("Pulse radius").getMessage().getString());
        assertEquals(36, EchoConfig.SCAN_RADIUS.get(), "within 300 ms");
        TestGame.run(0.35);
        player.perform("drag 280 36");
        assertEquals(52, EchoSettings.current.scanRadius);
        player.perform("drag 290 36");
        assertEquals(52, EchoConfig.SCAN_RADIUS.get());
        player.perform("release 290 36");
        assertEquals(56, EchoConfig.SCAN_RADIUS.get(), "release commits");

        // The fade slider snaps to tenths: the click at 200 gives 6.9 and one pixel right gives
        // 7.1, so a pixel is worth about 0.2 s. Esc, closing the screen, writes the pending 7.1.
        player.perform("click 200 80");
        assertEquals(6.9, EchoConfig.FADE_SECONDS.get(), 1e-9, "snapped to 0.1");
        player.perform("drag 201 80");
        assertEquals("Fade time: 7.1 s", widget("Fade time").getMessage().getString());
        player.perform("press ESCAPE");
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
        assertEquals(7.1, EchoConfig.FADE_SECONDS.get(), 1e-9, "Esc commits");
        assertTrue(file().contains("fadeSeconds = 7.1") && file().contains("scanRadius = 56"));
    }

    @Test
    void colourButtonCyclesFromANonPresetColourToTheFirstPreset() throws IOException {
        // #123456 is not a preset, so the button shows the hex itself and draws it in that colour.
        FrameJobsTest.setConfig(EchoConfig.POINT_COLOR, "#123456");
        player.perform("config");
        assertEquals(0x123456, colourOf("#123456"));
        click(widget("Point colour"), 10);
        // From a non-preset colour the cycle restarts at the first preset, Turquoise, which is
        // written to the file at once.
        assertEquals("Point colour: Turquoise", widget("Point colour").getMessage().getString());
        assertEquals(0x33E6D9, colourOf("Turquoise"));
        assertTrue(file().contains("pointColor = \"#33E6D9\""));
    }

    @Test
    void enabledToggleIsLockedWithItsTooltipWhileTheServerForcesAMode() {
        player.perform("join settings_locked flat");
        // Once the server command forces a mode, the Enabled toggle must have f_93623_ false,
        // carry the tooltip and leave the setting unchanged when clicked.
        player.perform("/vision Dev blind");
        TestGame.run(0.2);
        player.perform("press O");
        TestGame.run(0.1);
        AbstractWidget enabled = widget("Enabled");
        assertFalse(enabled.f_93623_);
        assertEquals("Your vision mode is set by the server", enabled.getTooltip().message().getString());
        click(enabled, 10);
        assertTrue(EchoSettings.current.enabled, "a click does nothing");
    }
}
