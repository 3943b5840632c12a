/*
 * Checks the passive sense: sounds and voice-chat audio near the player pulse a reveal of the
 * surroundings, filtered by kind and distance and limited by a token bucket. A test either counts
 * lit floor pixels, or measures how far the lit area reaches when looking straight down from 20
 * blocks up. Otherwise it counts pulses by setting the controller's private bucket fields through
 * reflection and reading how many tokens an action spent. A half-second fade and fast wave are set
 * before each test so reveals die out between steps.
 */
package com.brilevo.client;

import static com.brilevo.client.FrameJobsTest.floor;
import static com.brilevo.client.FrameJobsTest.mc;
import static com.brilevo.client.FrameJobsTest.player;
import static com.brilevo.client.FrameJobsTest.setConfig;
import static com.brilevo.compat.voicechat.VoiceEventsTest.wav;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilevo.TestGame;
import com.brilevo.config.EchoConfig;

import de.maxhenkel.voicechat.host.VoiceChatHost;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

class SoundVoiceTest {
    private Map<ForgeConfigSpec.ConfigValue<Object>, Object> config;

    @BeforeEach
    void fastFade() throws Exception {
        config = FrameJobsTest.configValues();
        setConfig(EchoConfig.FADE_SECONDS, 0.5);
        setConfig(EchoConfig.WAVE_SPEED, 120.0);
    }

    @AfterEach
    void restore() {
        FrameJobsTest.restoreConfig(config);
        mc.leaveWorld();
    }

    /** Joins a flat world after its join pulse; if above, 60 off, 20 up, fading slowly. */
    static void join(String world, float pitch, boolean above) {
        // The clock is read before joining so the wait below can tell this world's join pulse from
        // an earlier one.
        float start = EchoClock.now();
        FrameJobsTest.join(world, pitch, 0.1);
        // Waits up to 3 s, in tenths, for a pulse newer than the join, then 0.8 s more so it has
        // faded under the half-second fade set before each test.
        for (int i = 0; i < 30 && EchoController.INSTANCE.lastPulseTime() < start; i++) TestGame.run(0.1);
        TestGame.run(0.8);
        if (above) {
            // Standing 60 blocks off and 20 up puts the join area's reveal out of view; the 2 s
            // fade keeps the measured reveal visible while the frame is read.
            player.perform("/tp @s 60.5 -40 0.5");
            setConfig(EchoConfig.FADE_SECONDS, 2.0);
            TestGame.run(0.1);
        }
    }

    static void play(String path, SoundSource source, float volume, double x, double z) {
        // Every sound sits at y -60, the floor height the other positions in these tests use.
        mc.m_91106_().m_120367_(new SimpleSoundInstance(ResourceLocation.parse(path), source, volume, 1f, false, x, -60, z));
    }

    static void step(double x, double z) {
        play("block.stone.step", SoundSource.PLAYERS, 1f, x, z);
    }

    /** Pulses the action lets out: what it takes from the token bucket, set to these tokens then. */
    static int pulses(float tokens, float secondsAgo, Runnable action) throws ReflectiveOperationException {
        // The private passiveTokens and lastTokenTime are set so the bucket starts from a known
        // level: tokens, last refilled secondsAgo seconds before now.
        Field t = EchoController.class.getDeclaredField("passiveTokens"), last = EchoController.class.getDeclaredField("lastTokenTime");
        t.setAccessible(true);
        last.setAccessible(true);
        t.setFloat(EchoController.INSTANCE, tokens);
        last.setFloat(EchoController.INSTANCE, EchoClock.now() - secondsAgo);
        action.run();
        // What was available is the refill of 10 a second capped at 12; subtracting what is left
        // gives one per pulse. For 6 tokens 1 s ago that is min(12, 16) = 12.
        return Math.round(Math.min(12f, tokens + 10f * secondsAgo) - t.getFloat(EchoController.INSTANCE));
    }

    /**
     * A full bucket refilled just now, so the bucket limits nothing.
     */
    static int pulses(Runnable action) throws ReflectiveOperationException { return pulses(12f, 0f, action); }

    /** Looking down from 20 up, the lit floor reaches about this far; its edge is sparse. */
    static void assertReach(double radius) {
        mc.renderFrame(0f);
        int w = Minecraft.WIDTH, h = Minecraft.HEIGHT;
        // The whole window is read at once. Rows run bottom-up here, but only distances from the
        // centre are used, so the flip does not matter.
        int[] px = new int[w * h];
        GL11.glReadPixels(0, 0, w, h, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, px);
        double far = 0;
        for (int i = 0; i < px.length; i++) {
            // A pixel counts only if one channel's top four bits are set; a block at the
            // bottom-right, x above 1130 in the lowest 130 rows, is ignored.
            double d = (px[i] & 0xF0F0F0) == 0 || i % w > 1130 && i / w < 130 ? 0 : Math.hypot(i % w - w / 2.0, i / w - h / 2.0);
            // Pixels within 12 of the centre are skipped, and far keeps the largest remaining
            // distance.
            if (d > 12) far = Math.max(far, d);
        }
        // 0.0419 blocks a pixel, 21.6 below at fov 70; the sparse edge can only fall short of the radius
        double reach = far * 0.0419;
        // For radius 20 this passes with a reach from 17.5 to 20.5.
        assertTrue(reach > radius - 2.5 && reach < radius + 0.5, "reach " + reach + " for radius " + radius);
    }

    @Test
    void aSoundLightsItsPlaceUnlessPassiveSenseIsOff() {
        join("passive_sense", 0, false);
        // At full passive strength a door 6 blocks ahead lights the floor; the 0.6 s wait lets
        // that fade before the same sound is replayed with passive sense off.
        setConfig(EchoConfig.PASSIVE_STRENGTH, 1.0);
        String door = "/playsound minecraft:block.wooden_door.open block @s 0.5 -60 6.5";
        player.perform(door);
        TestGame.run(0.15);
        assertTrue(floor() > 300);
        TestGame.run(0.6);
        setConfig(EchoConfig.PASSIVE_ENABLED, false);
        player.perform(door);
        TestGame.run(0.2);
        assertEquals(0, floor());
    }

    @Test
    void voicesLightTheirPlaceButNotSilenceNorOthersWithVoiceEchoOff() throws Exception {
        join("voice_echo", 0, false);
        player.perform("guest Alex");
        player.perform("/tp Alex 0.5 -60 8.5");
        // The same loud clip is sent three ways: as the player speaking, from the guest Alex 8
        // blocks ahead, and from a fixed point 12 blocks ahead. Each must light the floor, and
        // with voiceEcho off neither those nor a silent clip do.
        String loud = wav(4681, 4681).toString(), at = "voiceat 0.5 -60 12.5 " + loud;
        for (String action : new String[]{"speak " + loud, "voice Alex " + loud, at}) {
            player.perform(action);
            TestGame.run(0.2);
            assertTrue(floor() > 300, action);
            TestGame.run(0.6);
        }
        setConfig(EchoConfig.VOICE_ECHO, false);
        for (String action : new String[]{"speak " + wav(0, 0, 0), "voice Alex " + loud, at}) player.perform(action);
        TestGame.run(0.3);
        assertEquals(0, floor());
    }

    @Test
    void passiveRadiusFollowsTheKindAndVolumeUpTo24Blocks() {
        join("passive_radius", 90, true);
        setConfig(EchoConfig.PASSIVE_STRENGTH, 1.0);
        step(60.5, 0.5);
        TestGame.run(0.3);
        // A step reaches about 3.2 blocks and an explosion at volume 1 about 20; at volume 4 the
        // reach stops at the 24-block cap.
        assertReach(3.2);
        play("entity.generic.explode", SoundSource.BLOCKS, 1f, 60.5, 0.5);
        TestGame.run(0.5);
        assertReach(20);
        play("entity.generic.explode", SoundSource.BLOCKS, 4f, 60.5, 0.5);
        TestGame.run(0.5);
        assertReach(24);
    }

    @Test
    void musicAmbientWeatherUiAndFarSoundsLetOutNoPulse() throws Exception {
        FrameJobsTest.join("passive_filters", 0, 0.1);
        // Only the UI click passes true as its fifth argument, unlike play. It, the music, ambient
        // and weather sounds, and an explosion 65 blocks off must spend no token, while the same
        // explosion 60 blocks off spends one.
        assertEquals(0, pulses(() -> {
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ResourceLocation.parse("ui.button.click"), SoundSource.BLOCKS, 1f, 1f, true, 3, -60, 3));
            play("music.game", SoundSource.MUSIC, 1f, 3, 4);
            play("ambient.cave", SoundSource.AMBIENT, 1f, 4, 4);
            play("weather.rain", SoundSource.WEATHER, 1f, 5, 5);
            play("entity.generic.explode", SoundSource.BLOCKS, 4f, 65, 0.5);
        }));
        assertEquals(1, pulses(() -> play("entity.generic.explode", SoundSource.BLOCKS, 4f, 60, 0.5)));
    }

    @Test
    void ownStepsNeedSelfFootstepsAndRepeatsWithin0_25sPulseOnce() throws Exception {
        FrameJobsTest.join("self_steps", 0, 0.1);
        setConfig(EchoConfig.SELF_FOOTSTEPS, false);
        // With selfFootsteps off the player's own step is ignored. With it on, two steps at once
        // spend one token, and a third after 260 ms, past the 0.25 s window, spends another.
        assertEquals(0, pulses(() -> step(0.5, 0.5)));
        setConfig(EchoConfig.SELF_FOOTSTEPS, true);
        assertEquals(1, pulses(() -> {
            step(0.5, 0.5);
            step(0.5, 0.5);
        }));
        Thread.sleep(260);
        assertEquals(1, pulses(() -> step(0.5, 0.5)));
    }

    @Test
    void passivePulsesTakeABucketOf12TokensRefilled10PerSecond() throws Exception {
        FrameJobsTest.join("passive_bucket", 0, 0.1);
        // Six tokens left 1 s ago refill to the cap of 12, so only 12 of 14 steps at distinct
        // places pulse. An empty bucket 0.1 s ago holds 1 token, so two steps make one pulse.
        assertEquals(12, pulses(6f, 1f, () -> {
            for (int i = 0; i < 14; i++) step(3 + i, 3);
        }));
        assertEquals(1, pulses(0f, 0.1f, () -> {
            step(3, 9);
            step(4, 9);
        }));
    }

    @Test
    void aSpeakerPulsesEvery0_3sAtMostWithThePeakLoudness() throws Exception {
        join("voice_peak", 90, true);
        player.perform("guest Alex");
        player.perform("/tp Alex 60.5 -60 0.5");
        TestGame.run(0.1);
        // The guest's UUID is found by name in the list from m_6907_ so the voice clip can be
        // attributed to that entity.
        UUID alex = mc.f_91073_.m_6907_().stream().filter(p -> p.m_7755_().getString().equals("Alex")).findAny().get().m_20148_();
        VoiceEcho echo = new VoiceEcho();
        // The loudest samples sit in the middle, so the radius follows the peak, 3 + 6 × 0.2136 ≈
        // 4.28 blocks, rather than the first sample.
        VoiceChatHost.speakEntity(alex, wav(1000, 4681, 4681, 1000), false);
        // The sleep gives the clip time before echo.tick is called on it.
        Thread.sleep(120);
        assertEquals(1, pulses(() -> echo.tick(mc)));
        TestGame.run(0.2);
        // 3 + 6 × loudness round eyes 1.53 up
        assertReach(Math.sqrt(Math.pow(3 + 6 * 0.2136, 2) - 1.53 * 1.53));
        // About 0.3 s after the first pulse a second clip may pulse again. Its reach of sqrt(81 -
        // 1.53²) ≈ 8.87 is a 9-block radius seen from eye height.
        Thread.sleep(100);
        VoiceChatHost.speakEntity(alex, wav(1000), false);
        Thread.sleep(40);
        assertEquals(1, pulses(() -> echo.tick(mc)));
        TestGame.run(0.2);
        assertReach(Math.sqrt(81 - 1.53 * 1.53));
    }
}
