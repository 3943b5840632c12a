/*
 * When the brilevo.autotest system property is true, this class drives the mod through a fixed
 * scripted session on a live client and records the results in the log. onScreen opens or creates
 * the world on the first title-screen init. After that, onTick counts client ticks and runs the
 * scenario step keyed to each count. Steps go through small helpers that run commands, set the
 * view, take screenshots or write log lines. The steps share two static fields and the global
 * EchoSettings and EchoConfig state, so each step relies on the state left by earlier ones. Config
 * values a step changes are set back later in the script.
 */
package com.brilevo.client.dev;

import com.brilevo.BrilevoMod;
import com.brilevo.client.EchoController;
import com.brilevo.client.EchoSettings;
import com.brilevo.client.gui.EchoConfigScreen;
import com.brilevo.client.gui.VoiceConfigScreen;
import com.brilevo.common.VisionMode;
import com.brilevo.config.EchoConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * DEV-ONLY: end-to-end runtime verification. Only active when the JVM flag
 * -Dbrilevo.autotest=true is passed. Opens (or creates) a creative
 * test world, steps the player through the gameplay scenarios via commands
 * and captures screenshots + performance/vision-state log lines. It also runs
 * slider checks on the settings screens against a live Minecraft.
 */
public final class AutoTest {

    private AutoTest() {
    }

    /**
     * Latches after the first title screen, so later returns to the title screen neither reopen
     * nor recreate the world.
     */
    private static boolean started;
    /**
     * Scenario clock: -1 until the first counted in-game tick, which makes it 0. Every case label
     * in onTick is a value of this counter.
     */
    private static int ticks = -1;

    public static void register() {
        // Without the property, no listeners are added and none of this class runs.
        if (!Boolean.getBoolean("brilevo.autotest")) {
            return;
        }
        BrilevoMod.LOGGER.info("Brilevo AUTOTEST enabled");
        MinecraftForge.EVENT_BUS.addListener(AutoTest::onScreen);
        MinecraftForge.EVENT_BUS.addListener(AutoTest::onTick);
    }

    /**
     * Runs after every screen init, but only the first TitleScreen gets past the guard.
     */
    private static void onScreen(ScreenEvent.Init.Post e) {
        if (started || !(e.getScreen() instanceof TitleScreen)) {
            return;
        }
        started = true;
        Minecraft mc = Minecraft.m_91087_();
        String name = "echotest";
        // Reuses a world named "echotest" if one exists. Otherwise it falls through and creates
        // it, so repeat runs keep the same world.
        if (mc.m_91392_().m_78255_(name)) {
            mc.m_231466_().m_233133_(e.getScreen(), name);
            return;
        }
        // The new world is creative on easy, with two game rules set to false and a fixed seed, so
        // each fresh run starts from the same terrain.
        GameRules rules = new GameRules();
        rules.m_46170_(GameRules.f_46140_).m_46246_(false, null);
        rules.m_46170_(GameRules.f_46134_).m_46246_(false, null);
        LevelSettings settings = new LevelSettings(name, GameType.CREATIVE, false, Difficulty.EASY,
                true, rules, WorldDataConfiguration.f_244649_);
        mc.m_231466_().m_233157_(name, settings,
                new WorldOptions(20240611L, true, false), WorldPresets::m_246552_);
    }

    /**
     * Commands are silently dropped while there is no local player, so a step that fires before
     * the player exists has no effect.
     */
    private static void cmd(Minecraft mc, String c) {
        if (mc.f_91074_ != null) {
            mc.f_91074_.f_108617_.m_246623_(c);
        }
    }

    /**
     * Files are written as echotest_<name>.png. The callback logs the message it receives, and a
     * log line with the tick and stats is written as well.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.m_92295_(mc.f_91069_, "echotest_" + name + ".png", mc.m_91385_(),
                msg -> BrilevoMod.LOGGER.info("AUTOTEST screenshot {}: {}", name, msg.getString()));
        log(mc, "shot " + name);
    }

    private static void log(Minecraft mc, String what) {
        // Every log line carries the current tick, the label, the value logged as fps and the
        // controller's debugStats(), so PERF lines can be compared across ticks.
        BrilevoMod.LOGGER.info("AUTOTEST t={} {} fps={} {}", ticks, what, mc.m_260875_(),
                EchoController.INSTANCE.debugStats());
    }

    /**
     * Writes yaw and pitch to both pairs of player fields with the same values.
     */
    private static void look(Minecraft mc, float yaw, float pitch) {
        if (mc.f_91074_ == null) {
            return;
        }
        mc.f_91074_.m_146922_(yaw);
        mc.f_91074_.m_146926_(pitch);
        mc.f_91074_.f_19859_ = yaw;
        mc.f_91074_.f_19860_ = pitch;
    }

    /**
     * Builds the settings screen, clicks every slider to ~80% and then drags the
     * cursor back and forth across each one as a crash stress test. Logs whether
     * every setting changed, then restores the defaults.
     */
    private static void testSliders(Minecraft mc) {
        // The screen is created with a null parent and shown before its children are read, since
        // the sliders are taken from m_6702_().
        EchoConfigScreen screen = new EchoConfigScreen(null);
        mc.m_91152_(screen);
        // Snapshot the settings before touching any slider so each value can be
        // compared afterwards.
        EchoSettings before = EchoSettings.current;
        // Counts only AbstractSliderButton children, and the count appears in the summary line.
        int sliders = 0;
        // Click and release every slider at ~80% of its width.
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractSliderButton s) {
                // The press and the release use the same point, 80% of the width from the left
                // edge and 10 pixels below the top. For a 150-wide slider, that is 120 pixels in.
                s.m_5716_(s.m_252754_() + s.m_5711_() * 0.8, s.m_252907_() + 10);
                s.m_7691_(s.m_252754_() + s.m_5711_() * 0.8, s.m_252907_() + 10);
                sliders++;
            }
        }
        // Stress crash check: drag the cursor all over each slider, ending at ~80%.
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractSliderButton s) {
                // Each slider gets 300 drag events. The x value is left + 4 + (i*7) mod (width-8),
                // so for width 150 the modulus is 142, and i=21 gives 147 mod 142 = 5, which is x
                // = left+9. The slider width must be more than 8, because a width of exactly 8
                // makes the modulus zero and throws ArithmeticException.
                for (int i = 0; i < 300; i++) {
                    s.m_7979_(s.m_252754_() + 4 + (i * 7) % (s.m_5711_() - 8), s.m_252907_() + 10, 0, 1, 0);
                }
                // The last drag and the release return to the 80% point, so the final values match
                // the values the first loop aimed for.
                s.m_7979_(s.m_252754_() + s.m_5711_() * 0.8, s.m_252907_() + 10, 0, 1, 0);
                s.m_7691_(s.m_252754_() + s.m_5711_() * 0.8, s.m_252907_() + 10);
            }
        }
        BrilevoMod.LOGGER.info("AUTOTEST slider drag stress survived");

        // PASS needs all eight compared fields to differ from the snapshot. Any setting whose
        // value at 80% equals its value before the test is reported as FAIL.
        EchoSettings after = EchoSettings.current;
        BrilevoMod.LOGGER.info("AUTOTEST sliders={} radius {}->{} speed {}->{} fade {}->{} cooldown {}->{} "
                        + "density {}->{} size {}->{} glow {}->{} passive {}->{}",
                sliders, before.scanRadius, after.scanRadius, before.waveSpeed, after.waveSpeed,
                before.fadeSeconds, after.fadeSeconds, before.pulseCooldown, after.pulseCooldown,
                before.pointDensity, after.pointDensity, before.pointSize, after.pointSize,
                before.glow, after.glow, before.passiveStrength, after.passiveStrength);
        boolean ok = after.scanRadius != before.scanRadius && after.waveSpeed != before.waveSpeed
                && after.fadeSeconds != before.fadeSeconds && after.pulseCooldown != before.pulseCooldown
                && after.pointDensity != before.pointDensity && after.pointSize != before.pointSize
                && after.glow != before.glow && after.passiveStrength != before.passiveStrength;
        BrilevoMod.LOGGER.info("AUTOTEST sliders {}", ok ? "PASS" : "FAIL");
        // restore so later scenarios are unaffected
        EchoConfig.SCAN_RADIUS.set(24); EchoConfig.WAVE_SPEED.set(20.0);
        EchoConfig.FADE_SECONDS.set(4.0); EchoConfig.PULSE_COOLDOWN.set(0.7);
        EchoConfig.POINT_DENSITY.set(1.0); EchoConfig.POINT_SIZE.set(1.0); EchoConfig.GLOW_INTENSITY.set(1.0); EchoConfig.PASSIVE_STRENGTH.set(0.5);
        // The hardcoded defaults are saved before refresh, so the restored values also reach the
        // config file, then the screen is closed.
        EchoConfig.SPEC.save(); EchoSettings.refresh();
        mc.m_91152_(null);
    }

    /** Advances the scripted scenario one client tick at a time once a world is loaded. */
    private static void onTick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so each client tick advances the clock once.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Start counting only once in-game with no screen open; keep counting afterwards
        // even while the test itself opens screens.
        if (mc.f_91073_ == null || mc.f_91074_ == null || (mc.f_91080_ != null && ticks < 0)) {
            return;
        }
        // Each count is handled at most once. Unlisted counts that are multiples of 20, such as
        // 20, 80 and 120, only write a "tick" log line.
        ticks++;
        switch (ticks) {
            case 40:
                cmd(mc, "time set noon");
                cmd(mc, "weather clear");
                look(mc, 0.0F, 15.0F);
                break;
            case 45:
                // testSliders opens and closes its own screen within this one tick. Because ticks
                // is already past -1, the open screen does not stop the counting.
                testSliders(mc);
                break;
            case 60:
                // NoAI keeps the hostile mobs in place in front of the view set at tick 40. The
                // cow is summoned without NoAI.
                cmd(mc, "summon zombie ~2 ~ ~6 {NoAI:1b}");
                cmd(mc, "summon skeleton ~-2 ~ ~7 {NoAI:1b}");
                cmd(mc, "summon creeper ~4 ~ ~9 {NoAI:1b}");
                cmd(mc, "summon spider ~-4 ~ ~10 {NoAI:1b}");
                cmd(mc, "summon pig ~0 ~ ~4 {NoAI:1b}");
                cmd(mc, "summon cow ~-6 ~ ~5");
                break;
            case 100:
                // Ticks 100 to 115 run with the session opt-out on, giving a baseline PERF line
                // and screenshot with the effect off.
                EchoSettings.sessionDisabled = true;
                break;
            case 108:
                log(mc, "PERF normal vision (mod effect off)");
                break;
            case 110:
                shot(mc, "01_normal_vision");
                break;
            case 115:
                EchoSettings.sessionDisabled = false;
                break;
            case 125:
                shot(mc, "02_blind_no_pulse");
                break;
            case 130:
                // The first pulse comes five ticks after the blind screenshot at 125. Shots at 136
                // and 160 catch the wave in progress and then completed, and 155 logs PERF after
                // it.
                EchoController.INSTANCE.debugPulse(mc);
                break;
            case 136:
                shot(mc, "03_wave_in_progress");
                break;
            case 155:
                log(mc, "PERF brilevo after 1 pulse");
                break;
            case 160:
                shot(mc, "04_full_scan");
                break;
            case 170:
                // Turning to yaw 180 shows the side away from where the pulse was aimed.
                look(mc, 180.0F, 10.0F);
                break;
            case 172:
                shot(mc, "05_turned_around");
                break;
            case 180:
                look(mc, 0.0F, 15.0F);
                EchoController.INSTANCE.debugPulse(mc);
                break;
            case 200:
                shot(mc, "06_second_pulse");
                break;
            case 240:
                shot(mc, "07_faded");
                break;
            case 250:
                // carve a small cave below the player with assorted blocks and a mob
                cmd(mc, "fill ~-5 ~-12 ~-5 ~5 ~-8 ~5 air");
                cmd(mc, "fill ~2 ~-12 ~4 ~2 ~-8 ~4 stone_bricks");
                cmd(mc, "fill ~-3 ~-12 ~4 ~-1 ~-12 ~4 oak_stairs[facing=north]");
                cmd(mc, "fill ~-4 ~-12 ~1 ~-4 ~-12 ~3 oak_fence");
                cmd(mc, "setblock ~1 ~-13 ~2 lava");
                cmd(mc, "summon zombie ~3 ~-12 ~2 {NoAI:1b,Rotation:[180f,0f]}");
                break;
            case 260:
                // Moves down 12 and back 3, so the player stands on the floor of the carved space
                // before the pulse at 290.
                cmd(mc, "tp @s ~ ~-12 ~-3");
                break;
            case 290:
                look(mc, 0.0F, 12.0F);
                EchoController.INSTANCE.debugPulse(mc);
                break;
            case 318:
                shot(mc, "08_cave");
                break;
            case 320:
                look(mc, 150.0F, 12.0F);
                break;
            case 322:
                shot(mc, "08b_cave_other_side");
                break;
            case 330:
                // Rising 14 blocks leaves the player two blocks above the start height. Survival
                // is set for the explosion step.
                cmd(mc, "tp @s ~ ~14 ~");
                cmd(mc, "gamemode survival");
                break;
            case 360:
                // A 20-tick fuse makes the TNT go off around tick 380, and the screenshot at 392
                // follows it.
                cmd(mc, "summon tnt ~5 ~ ~8 {fuse:20}");
                break;
            case 392:
                shot(mc, "09_passive_explosion");
                break;
            case 400:
                for (int i = 0; i < 6; i++) {
                    // The six forced pulses are submitted in the same tick to stack them. PERF is
                    // logged 35 ticks later, at 435.
                    EchoController.INSTANCE.debugPulseForce(mc);
                }
                log(mc, "stress pulses submitted");
                break;
            case 435:
                log(mc, "PERF brilevo after 6 stacked pulses");
                break;
            case 440:
                log(mc, "after stress");
                shot(mc, "10_stress");
                break;
            case 445:
                mc.m_91152_(new EchoConfigScreen(null));
                break;
            case 448:
                shot(mc, "11_settings_screen");
                break;
            case 449: {
                // The parent is the screen showing now, which is the EchoConfigScreen opened at
                // 445 unless it was closed in between.
                VoiceConfigScreen voice = new VoiceConfigScreen(mc.f_91080_);
                mc.m_91152_(voice);
                EchoSettings before = EchoSettings.current;
                for (GuiEventListener child : voice.m_6702_()) {
                    if (child instanceof AbstractSliderButton s) {
                        // Clicks at 30% of the width, unlike the 80% used in testSliders. PASS
                        // needs both voice values to change.
                        s.m_5716_(s.m_252754_() + s.m_5711_() * 0.3, s.m_252907_() + 10);
                        s.m_7691_(s.m_252754_() + s.m_5711_() * 0.3, s.m_252907_() + 10);
                    }
                }
                EchoSettings after = EchoSettings.current;
                boolean ok = after.voiceStrength != before.voiceStrength
                        && after.voiceDensity != before.voiceDensity;
                BrilevoMod.LOGGER.info("AUTOTEST voice tab sliders: strength {}->{} density {}->{} -> {}",
                        before.voiceStrength, after.voiceStrength, before.voiceDensity, after.voiceDensity,
                        ok ? "PASS" : "FAIL");
                EchoConfig.VOICE_STRENGTH.set(0.6);
                EchoConfig.VOICE_DENSITY.set(1.0);
                // Voice values are reset and refreshed here without a SPEC.save() call.
                EchoSettings.refresh();
                break;
            }
            case 451:
                shot(mc, "11b_voice_tab");
                break;
            case 452:
                mc.m_91152_(new InventoryScreen(mc.f_91074_));
                break;
            case 457:
                shot(mc, "12_inventory");
                break;
            case 459:
                mc.m_91152_(null);
                break;
            case 470:
                // Clears every non-player entity, then summons a new group at 475 for the
                // camouflage pulse at 485.
                EchoConfig.ENTITIES_MATCH_WORLD.set(true);
                EchoSettings.refresh();
                cmd(mc, "gamemode creative");
                cmd(mc, "kill @e[type=!player]");
                look(mc, 0.0F, 15.0F);
                break;
            case 475:
                cmd(mc, "summon zombie ~2 ~ ~5 {NoAI:1b}");
                cmd(mc, "summon skeleton ~-2 ~ ~6 {NoAI:1b}");
                cmd(mc, "summon pig ~0 ~ ~4 {NoAI:1b}");
                break;
            case 485:
                EchoController.INSTANCE.debugPulse(mc);
                break;
            case 510:
                shot(mc, "13_camouflage");
                break;
            case 515:
                EchoConfig.ENTITIES_MATCH_WORLD.set(false);
                EchoSettings.refresh();
                // Builds a 9-wide, 4-tall stone wall three blocks ahead, between the player and
                // the mobs summoned at z+4 to z+6.
                cmd(mc, "fill ~-4 ~ ~3 ~4 ~3 ~3 stone");
                break;
            case 525:
                EchoController.INSTANCE.debugPulse(mc);
                EchoController.INSTANCE.debugRevealAll(mc);
                break;
            case 545:
                shot(mc, "14_wall_hidden");
                break;
            case 547:
                // Same wall and mobs as at 525, now with through-walls on, so shots 14 and 15
                // differ only in this setting.
                EchoConfig.ENTITIES_THROUGH_WALLS.set(true);
                EchoSettings.refresh();
                EchoController.INSTANCE.debugRevealAll(mc);
                break;
            case 555:
                shot(mc, "15_wall_through");
                break;
            case 557:
                EchoConfig.ENTITIES_THROUGH_WALLS.set(false);
                // Turns the through-walls setting off and saves the config file.
                EchoConfig.SPEC.save();
                EchoSettings.refresh();
                break;
            case 560:
                // The opt-out is switched on before the blind command, so the check at 570 expects
                // the server-forced mode to make the effect active anyway.
                EchoSettings.sessionDisabled = true;
                cmd(mc, "vision Dev blind");
                break;
            case 570: {
                // Each vision check runs about ten ticks after its command, giving the command
                // time to take effect first.
                boolean ok = EchoSettings.serverForce == VisionMode.BLIND && EchoSettings.active();
                BrilevoMod.LOGGER.info("AUTOTEST vision blind: force={} active={} -> {}",
                        EchoSettings.serverForce, EchoSettings.active(), ok ? "PASS" : "FAIL");
                EchoController.INSTANCE.debugPulse(mc);
                break;
            }
            case 590:
                shot(mc, "16_vision_blind");
                break;
            case 592:
                cmd(mc, "vision Dev normal");
                break;
            case 602: {
                boolean ok = EchoSettings.serverForce == VisionMode.NORMAL && !EchoSettings.active();
                BrilevoMod.LOGGER.info("AUTOTEST vision normal: force={} active={} -> {}",
                        EchoSettings.serverForce, EchoSettings.active(), ok ? "PASS" : "FAIL");
                break;
            }
            case 606:
                shot(mc, "17_vision_normal");
                break;
            case 608:
                // Sends the vision command without a mode argument, between the normal and free
                // steps.
                cmd(mc, "vision Dev");
                break;
            case 612:
                cmd(mc, "vision Dev free");
                break;
            case 620: {
                // Under FREE, the opt-out still on from 560 is expected to leave the effect
                // inactive. The opt-out is cleared afterwards.
                boolean ok = EchoSettings.serverForce == VisionMode.FREE && !EchoSettings.active();
                BrilevoMod.LOGGER.info("AUTOTEST vision free: force={} active={} (player's own opt-out applies) -> {}",
                        EchoSettings.serverForce, EchoSettings.active(), ok ? "PASS" : "FAIL");
                EchoSettings.sessionDisabled = false;
                break;
            }
            case 624:
                shot(mc, "18_vision_chat");
                break;
            case 630:
                // Last scripted step: logs "done", then calls mc.m_91395_().
                log(mc, "done");
                mc.m_91395_();
                break;
            default:
                if (ticks % 20 == 0) {
                    log(mc, "tick");
                }
                break;
        }
    }
}
