/*
 * Runs a scripted visual test of the mod on the client, only when the brilevo.autotest system
 * property is true. register subscribes two listeners. onScreen reacts to the first title screen
 * by opening or creating a world named echotest. onTick then counts client ticks from when that
 * world is ready, and a switch on the count issues chat commands, turns the camera, fires pulses,
 * opens screens, saves screenshots and logs stats. The two static fields are the only state the
 * listeners share.
 */
package com.brilevo.client.dev;

import com.brilevo.BrilevoMod;
import com.brilevo.client.EchoController;
import com.brilevo.client.EchoSettings;
import com.brilevo.client.gui.EchoConfigScreen;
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

/** Dev-only: drives a full visual end-to-end test when the game launches with -Dbrilevo.autotest=true. */
public final class AutoTest {
    /**
     * Set on the first title screen init, so later title screens never start a second world load.
     */
    private static boolean started = false;
    /**
     * Starts at -1 so the first counted tick is 0. While it is negative, ticks with an open screen
     * are not counted, which holds the script until loading screens close.
     */
    private static int ticks = -1;

    private AutoTest() {}

    public static void register() {
        // Boolean.getBoolean is false unless the property equals "true", ignoring case, so a
        // normal launch registers nothing.
        if (!Boolean.getBoolean("brilevo.autotest")) return;
        BrilevoMod.LOGGER.info("Brilevo AUTOTEST enabled");
        MinecraftForge.EVENT_BUS.addListener(AutoTest::onScreen);
        MinecraftForge.EVENT_BUS.addListener(AutoTest::onTick);
    }

    private static void onScreen(ScreenEvent.Init.Post e) {
        // Setting the flag before the world work means a second Init.Post cannot re-enter, even if
        // loading fails.
        if (started || !(e.getScreen() instanceof TitleScreen)) return;
        started = true;
        Minecraft mc = Minecraft.m_91087_();
        String name = "echotest";
        if (mc.m_91392_().m_78255_(name)) {
            // join existing world
            mc.m_231466_().m_233133_(e.getScreen(), name);
        } else {
            GameRules rules = new GameRules();
            // Both rules are turned off on a fresh GameRules before the world is created, so they
            // only apply to a newly generated world, not to one joined in the branch above.
            rules.m_46170_(GameRules.f_46140_).m_46246_(false, null);
            rules.m_46170_(GameRules.f_46134_).m_46246_(false, null);
            LevelSettings settings = new LevelSettings(name, GameType.CREATIVE, false, Difficulty.EASY, true,
                    rules, WorldDataConfiguration.f_244649_);
            mc.m_231466_().m_233157_(name, settings,
                    new WorldOptions(20240611L, true, false), WorldPresets::m_246552_);
        }
    }

    private static void cmd(Minecraft mc, String c) {
        // The command string has no leading slash. It is silently dropped when there is no local
        // player.
        if (mc.f_91074_ != null) mc.f_91074_.f_108617_.m_246623_(c);
    }

    private static void shot(Minecraft mc, String name) {
        Screenshot.m_92295_(mc.f_91069_, "echotest_" + name + ".png", mc.m_91385_(),
                msg -> BrilevoMod.LOGGER.info("AUTOTEST screenshot {}: {}", name, msg.getString()));
        // The log line is written straight after the capture request, so its fps and debug stats
        // describe the same tick as the screenshot.
        log(mc, "shot " + name);
    }

    private static void log(Minecraft mc, String what) {
        BrilevoMod.LOGGER.info("AUTOTEST t={} {} fps={} {}",
                ticks, what, mc.m_260875_(), EchoController.INSTANCE.debugStats());
    }

    private static void look(Minecraft mc, float yaw, float pitch) {
        if (mc.f_91074_ == null) return;
        mc.f_91074_.m_146922_(yaw);
        mc.f_91074_.m_146926_(pitch);
        mc.f_91074_.f_19859_ = yaw; // snap old rotations so there is no smoothing lag
        mc.f_91074_.f_19860_ = pitch;
    }

    /** Opens the real settings screen, drags every slider, and verifies the values change; then restores. */
    private static void testSliders(Minecraft mc) {
        EchoConfigScreen screen = new EchoConfigScreen(null);
        mc.m_91152_(screen);

        // Holds the settings reference from before any drag, so each field can be compared
        // afterwards.
        EchoSettings before = EchoSettings.current;
        int sliders = 0;
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractSliderButton s) {
                // drag the knob to ~80% to force value changes
                s.m_5716_(s.m_252754_() + s.m_5711_() * 0.8, s.m_252907_() + 10);
                s.m_7691_(s.m_252754_() + s.m_5711_() * 0.8, s.m_252907_() + 10);
                sliders++;
            }
        }
        EchoSettings after = EchoSettings.current;
        BrilevoMod.LOGGER.info("AUTOTEST sliders={} radius {}->{} speed {}->{} fade {}->{} cooldown {}->{} density {}->{} size {}->{} glow {}->{} passive {}->{}",
                sliders,
                before.scanRadius, after.scanRadius, before.waveSpeed, after.waveSpeed,
                before.fadeSeconds, after.fadeSeconds, before.pulseCooldown, after.pulseCooldown,
                before.pointDensity, after.pointDensity, before.pointSize, after.pointSize,
                before.glow, after.glow, before.passiveStrength, after.passiveStrength);
        // PASS needs all eight values to differ. A slider that already sat at its 80% value would
        // make the whole check FAIL.
        boolean ok = after.scanRadius != before.scanRadius && after.waveSpeed != before.waveSpeed
                && after.fadeSeconds != before.fadeSeconds && after.pulseCooldown != before.pulseCooldown
                && after.pointDensity != before.pointDensity && after.pointSize != before.pointSize
                && after.glow != before.glow && after.passiveStrength != before.passiveStrength;
        BrilevoMod.LOGGER.info("AUTOTEST sliders {}", ok ? "PASS" : "FAIL");

        // reset the config values
        EchoConfig.SCAN_RADIUS.set(24);
        EchoConfig.WAVE_SPEED.set(20.0);
        EchoConfig.FADE_SECONDS.set(4.0);
        EchoConfig.PULSE_COOLDOWN.set(0.7);
        EchoConfig.POINT_DENSITY.set(1.0);
        EchoConfig.POINT_SIZE.set(1.0);
        EchoConfig.GLOW_INTENSITY.set(1.0);
        EchoConfig.PASSIVE_STRENGTH.set(0.5);
        // Runs after all eight defaults are set, so the saved file and the refreshed settings both
        // hold the reset values.
        EchoConfig.SPEC.save();
        EchoSettings.refresh();
        mc.m_91152_(null);
    }

    private static void onTick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so each client tick advances ticks by exactly one.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Once ticks is 0 or more it keeps counting with screens open, which the steps that open
        // the settings and inventory screens rely on.
        if (mc.f_91080_ != null && ticks < 0) return;
        ticks++;

        // Each case fires on exactly one tick. At 20 ticks a second, tick 40 comes about two
        // seconds after the world is ready.
        switch (ticks) {
            case 40 -> {
                cmd(mc, "time set noon");
                cmd(mc, "weather clear");
                look(mc, 0f, 15f);
            }
            case 45 -> testSliders(mc);
            case 60 -> {
                // NoAI keeps these mobs in place, so later screenshots show them where they were
                // summoned. The cow has no tag and can wander.
                cmd(mc, "summon zombie ~2 ~ ~6 {NoAI:1b}");
                cmd(mc, "summon skeleton ~-2 ~ ~7 {NoAI:1b}");
                cmd(mc, "summon creeper ~4 ~ ~9 {NoAI:1b}");
                cmd(mc, "summon spider ~-4 ~ ~10 {NoAI:1b}");
                cmd(mc, "summon pig ~0 ~ ~4 {NoAI:1b}");
                cmd(mc, "summon cow ~-6 ~ ~5");
            }
            case 100 -> EchoSettings.sessionDisabled = true;                 // full vision mode
            case 108 -> log(mc, "PERF normal vision (mod effect off)");      // FPS sample without the effect
            case 110 -> shot(mc, "01_normal_vision");
            case 115 -> EchoSettings.sessionDisabled = false;
            case 125 -> shot(mc, "02_blind_no_pulse");
            // The pulse lands after the blind screenshot at 125, and the shots at 136 and 160 then
            // catch the wave partway and at full scan.
            case 130 -> EchoController.INSTANCE.debugPulse(mc);
            case 136 -> shot(mc, "03_wave_in_progress");
            case 155 -> log(mc, "PERF brilevo after 1 pulse");
            case 160 -> shot(mc, "04_full_scan");
            case 170 -> look(mc, 180f, 10f);
            case 172 -> shot(mc, "05_turned_around");
            case 180 -> { look(mc, 0f, 15f); EchoController.INSTANCE.debugPulse(mc); }
            case 200 -> shot(mc, "06_second_pulse");
            case 240 -> shot(mc, "07_faded");
            case 250 -> { // small test room underground
                // Offsets are relative to the player at tick 250. The cleared box spans x and z
                // from -5 to 5 and y from -12 to -8.
                cmd(mc, "fill ~-5 ~-12 ~-5 ~5 ~-8 ~5 air");
                cmd(mc, "fill ~2 ~-12 ~4 ~2 ~-8 ~4 stone_bricks");
                cmd(mc, "fill ~-3 ~-12 ~4 ~-1 ~-12 ~4 oak_stairs[facing=north]");
                cmd(mc, "fill ~-4 ~-12 ~1 ~-4 ~-12 ~3 oak_fence");
                cmd(mc, "setblock ~1 ~-13 ~2 lava");
                cmd(mc, "summon zombie ~3 ~-12 ~2 {NoAI:1b,Rotation:[180f,0f]}");
            }
            // Moving 12 down and 3 back puts the player inside the cleared air box, on its floor
            // level y -12 at z -3.
            case 260 -> cmd(mc, "tp @s ~ ~-12 ~-3");
            case 290 -> {
                look(mc, 0f, 12f);
                EchoController.INSTANCE.debugPulse(mc);
            }
            case 318 -> shot(mc, "08_cave");
            case 320 -> look(mc, 150f, 12f);
            case 322 -> shot(mc, "08b_cave_other_side");
            case 330 -> { // back to surface, survival for the explosion passive scan
                // From -12, rising 14 lands 2 blocks above the original surface spot.
                cmd(mc, "tp @s ~ ~14 ~");
                cmd(mc, "gamemode survival");
            }
            // A 20-tick fuse set at tick 360 explodes around tick 380, so the shot at 392 comes
            // about 12 ticks later.
            case 360 -> cmd(mc, "summon tnt ~5 ~ ~8 {fuse:20}");
            case 392 -> shot(mc, "09_passive_explosion");                    // shortly after the blast
            case 400 -> {
                // Six forced pulses go out within one tick, so the stats logged at 435 show them
                // stacked.
                for (int i = 0; i < 6; i++) EchoController.INSTANCE.debugPulseForce(mc);
                log(mc, "stress pulses submitted");
            }
            case 435 -> log(mc, "PERF brilevo after 6 stacked pulses");
            case 440 -> { log(mc, "after stress"); shot(mc, "10_stress"); }
            // Opens a new screen without a parent, just as testSliders does.
            case 445 -> mc.m_91152_(new EchoConfigScreen(null));             // settings page screenshot
            case 450 -> shot(mc, "11_settings_screen");
            case 452 -> mc.m_91152_(new InventoryScreen(mc.f_91074_));
            case 457 -> shot(mc, "12_inventory");
            case 459 -> mc.m_91152_(null);
            case 470 -> { log(mc, "done"); mc.m_91395_(); }
            default -> {
                // Ticks that match a case skip this log, so the periodic line appears only on
                // multiples of 20 with no scripted step.
                if (ticks % 20 == 0) log(mc, "tick");
            }
        }
    }
}
