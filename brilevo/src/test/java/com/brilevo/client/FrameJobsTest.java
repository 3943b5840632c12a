/*
 * Tests the mod's key jobs and drawing by driving the shared game through PlayerInput and reading
 * pixels back from a rendered frame. Other test classes reuse the helpers here. configValues and
 * restoreConfig snapshot and put back every EchoConfig value, and setConfig changes one as the
 * settings screen does. join enters a flat world, and count, lit, floor and hand measure
 * rectangles of a freshly drawn frame. Each test runs between keepConfig and restore, so config,
 * world, the flag in mc.f_91066_ and sessionDisabled don't leak into the next.
 */
package com.brilevo.client;

import static org.junit.jupiter.api.Assertions.*;

import com.brilevo.TestGame;
import com.brilevo.config.EchoConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.PlayerInput;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** The keyboard jobs and the frame the mod draws into, as a player drives them. */
class FrameJobsTest {
    /**
     * One game per JVM, shared by every test class, so whatever one test leaves behind the next
     * one sees unless restore clears it.
     */
    static final Minecraft mc = TestGame.get();
    static final PlayerInput player = new PlayerInput(mc);
    /**
     * Filled by the listener registered in the static block with each played sound's id; tests
     * clear it just before the action they measure.
     */
    static final List<String> sounds = new ArrayList<>();
    private Map<ConfigValue<Object>, Object> config;

    static {
        // Registered once when the class loads, so sounds from every test, including those of
        // classes that read this list, land in the same list.
        mc.m_91106_().m_120374_((sound, events) -> sounds.add(sound.m_7904_().toString()));
    }

    @BeforeEach
    void keepConfig() throws IllegalAccessException { config = configValues(); }

    @AfterEach
    void restore() {
        restoreConfig(config);
        // Leaving the world here lets the next test's join start from no world.
        if (mc.f_91073_ != null) mc.leaveWorld();
        mc.f_91066_.f_92062_ = false;
        // sessionDisabled is not a ConfigValue, so the config snapshot does not cover it and it is
        // reset by hand.
        EchoSettings.sessionDisabled = false;
    }

    /** Every value of the mod's config, to put back after a test. */
    @SuppressWarnings("unchecked")
    static Map<ConfigValue<Object>, Object> configValues() throws IllegalAccessException {
        Map<ConfigValue<Object>, Object> values = new HashMap<>();
        // Only public fields holding a ConfigValue are kept, so SPEC and any other constants are
        // skipped; get() records the value in effect now.
        for (Field f : EchoConfig.class.getFields()) {
            if (f.get(null) instanceof ConfigValue<?> v) values.put((ConfigValue<Object>) v, v.get());
        }
        return values;
    }

    static void restoreConfig(Map<ConfigValue<Object>, Object> values) {
        // set changes only memory, save writes the TOML file, and refresh makes EchoSettings pick
        // the values up; all three are needed for the game to see the old values again.
        values.forEach(ConfigValue::set);
        EchoConfig.SPEC.save();
        EchoSettings.refresh();
    }

    /** Sets and saves a config value, as the settings screen does. */
    static <T> void setConfig(ConfigValue<T> value, T v) {
        value.set(v);
        EchoConfig.SPEC.save();
        EchoSettings.refresh();
    }

    /** Joins a new flat world, looking at the given pitch, and runs the game a while. */
    static void join(String world, float pitch, double seconds) {
        player.perform("join " + world + " flat");
        player.perform("look 0 " + pitch);
        TestGame.run(seconds);
    }

    /** Draws a frame and counts the pixels of the window rectangle (top-left origin) whose RGB passes. */
    static int count(int x0, int y0, int x1, int y1, IntPredicate rgb) {
        // A frame is rendered right before reading so the pixels reflect the state just set, not
        // the last frame the loop drew.
        mc.renderFrame(0f);
        int[] px = new int[(x1 - x0) * (y1 - y0)];
        // OpenGL counts rows from the bottom, so the top-left rectangle's lower edge y1 becomes
        // HEIGHT - y1. BGRA with UNSIGNED_INT_8_8_8_8_REV packs each pixel into one int as alpha,
        // red, green, blue from the high byte down.
        GL11.glReadPixels(x0, Minecraft.HEIGHT - y1, x1 - x0, y1 - y0, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, px);
        // Alpha is masked off so predicates compare plain 0xRRGGBB values.
        return (int) IntStream.of(px).map(c -> c & 0xFFFFFF).filter(rgb).count();
    }

    /** Pixels not near black. */
    static int lit(int x0, int y0, int x1, int y1) {
        // A pixel is lit when any channel has one of its top two bits set, a value of 64 or more;
        // for example 0x3F3F3F counts as dark and 0x400000 as lit.
        return count(x0, y0, x1, y1, c -> (c & 0xC0C0C0) != 0);
    }

    /** The floor below the horizon, left of the hand. */
    static int floor() { return lit(0, 420, 1100, 720); }

    /**
     * Counts one exact colour in a 60 by 90 box, so a fully drawn hand gives 5400, the 60 * 90 the
     * hide-hand test expects.
     */
    static int hand() { return count(1150, 620, 1210, 710, c -> c == 0xC69C7C); }

    /** What the game prints (chat, action bar, sounds) while the action runs. */
    static String printed(String action) {
        // System.out is swapped for a buffer during the action and a tenth of a second of loop,
        // then put back, so the text holds whatever the game printed meanwhile.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        player.perform(action);
        TestGame.run(0.1);
        System.setOut(out);
        return buf.toString();
    }

    @Test
    void joinPulseRevealsTheFloorAboutASecondAfterEnteringAWorldAndNothingOfTheLastWorldShows() {
        // The first world's join pulse is still fading when the second world is entered. The zero
        // half a second later shows none of it carries over, and a second after that the new
        // world's own join pulse lights the floor.
        join("join_pulse_before", 0, 1.5);
        assertTrue(floor() > 2000, "the last world's join pulse, still fading");
        join("join_pulse", 0, 0.5);
        assertEquals(0, floor());
        TestGame.run(1.0);
        assertTrue(floor() > 2000);
    }

    @Test
    void pulseKeyRevealsFadingPointsWithItsSoundAndASecondPressWithinTheCooldownFiresNothing() {
        // A one-second fade and a fast wave keep both the reveal and its fading inside the short
        // runs below.
        setConfig(EchoConfig.FADE_SECONDS, 1.0);
        setConfig(EchoConfig.WAVE_SPEED, 120.0);
        // Switching the mod off before joining means no join pulse fires, so the R press below is
        // the first pulse and its sound is the only one recorded.
        player.perform("press key.brilevo.toggle");
        join("pulse_key", 0, 1.2);
        player.perform("press key.brilevo.toggle");
        TestGame.run(0.1);
        assertEquals(0, floor(), "no join pulse while off");
        sounds.clear();
        player.perform("press R");
        TestGame.run(0.3);
        assertTrue(floor() > 2000);
        assertEquals(List.of("minecraft:block.sculk_sensor.clicking"), sounds, "the pulse sound");
        // This second press comes 0.3 s after the first, inside the cooldown, so the sound count
        // stays at one.
        player.perform("press R");
        TestGame.run(0.1);
        assertEquals(1, sounds.size(), "within the cooldown");
        // 1.2 s more is past the one-second fade set at the start, so the floor is dark again.
        TestGame.run(1.2);
        assertEquals(0, floor(), "faded after fadeSeconds");
    }

    @Test
    void cooldownBarShowsUnderTheCrosshairWhileRechargingButNotWithHideGui() {
        join("cooldown_bar", -30, 1.3);
        // Pitch -30 looks up, so no floor is in this strip under the crosshair and any lit pixel
        // there is the bar.
        assertTrue(lit(600, 376, 680, 384) > 0, "recharging after the join pulse");
        player.perform("press F1");
        // The rectangle is widened up to 340 to take in the crosshair as well.
        assertEquals(0, lit(600, 340, 680, 384), "no crosshair, no bar");
        player.perform("press F1");
        TestGame.run(0.7);
        assertEquals(0, lit(600, 376, 680, 384), "ready");
    }

    @Test
    void toggleKeySwitchesToThePlainFrameWithItsMessageAndPulsesDoNothing() {
        join("toggle", 0, 0.2);
        assertTrue(printed("press key.brilevo.toggle").contains("[action bar] Brilevo disabled"));
        // With the mod off, the top 300 rows are entirely lit sky; once it is back on, the same
        // rows must be fully dark.
        assertEquals(Minecraft.WIDTH * 300, lit(0, 0, Minecraft.WIDTH, 300), "sky");
        sounds.clear();
        player.perform("press R");
        TestGame.run(0.2);
        assertEquals(List.of(), sounds);
        assertTrue(printed("press key.brilevo.toggle").contains("[action bar] Brilevo enabled"));
        assertEquals(0, lit(0, 0, Minecraft.WIDTH, 300));
    }

    @Test
    void worldViewOutlinesTheTargetBlockHidesCreaturesAndTheHandOnlyWithHideHand() {
        join("world_view", 50, 0.3);
        // Pitch 50 looks down at the floor; the upper 340 rows stay dark but for the outline of
        // the targeted block.
        assertTrue(lit(0, 0, Minecraft.WIDTH, 340) > 200, "the outline of the block looked at");
        player.perform("look 0 -30");
        TestGame.run(0.1);
        assertEquals(0, lit(0, 0, Minecraft.WIDTH, 340), "no block looked at");

        // The zombie is built directly, placed at 0.5,-60,4.5, ticked once and added straight to
        // the world's creature list; white pixels in the box area come from its outline.
        Monster zombie = new Monster(EntityType.ZOMBIE, mc.f_91073_);
        zombie.setPos(0.5, -60, 4.5);
        zombie.tick();
        mc.f_91073_.world().creatures.add(zombie);
        player.perform("look 0 0");
        assertEquals(0, count(300, 280, 980, 345, c -> c == 0xFFFFFF), "its box not drawn while active");
        player.perform("press key.brilevo.toggle");
        TestGame.run(0.1);
        assertTrue(count(300, 280, 980, 345, c -> c == 0xFFFFFF) > 100, "drawn when off");
        // Removed again so it does not cover the hand area or reach later tests.
        mc.f_91073_.world().creatures.remove(zombie);

        // hideHand only counts while the mod is active. With it set and the mod off the hand is
        // whole, toggling on hides it, and clearing the setting brings it back without a toggle.
        setConfig(EchoConfig.HIDE_HAND, true);
        assertEquals(60 * 90, hand(), "shown while off");
        player.perform("press key.brilevo.toggle");
        TestGame.run(0.1);
        assertEquals(0, hand(), "hidden with hideHand");
        setConfig(EchoConfig.HIDE_HAND, false);
        assertEquals(60 * 90, hand(), "shown without");
    }
}
