/*
 * Drives a scripted visual test of the echo rendering once the `brilevo.mobtest` property is set.
 * `register` hooks two listeners. On the first title screen, `onScreen` starts a fixed-seed
 * creative world. From then on, `onTick` counts in-world ticks and runs a timeline keyed on that
 * count. Along the way it saves the user's echo config, summons rows of frozen mobs and an ore
 * wall, fires debug pulses, takes four screenshots, then restores and saves the config. The shared
 * static `ticks` and `started` keep each step to a single run.
 */
package com.brilevo.client.dev;

import com.brilevo.BrilevoMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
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
 * Autonomous visual test harness for mod dev, enabled with
 * {@code -Dbrilevo.mobtest=true}. Builds a fixed scene, raises the
 * range, fires pulses from scripted look directions, and saves screenshots so changes can
 * be compared across runs. Inert (and not registered) without the property.
 */
public final class MobTest {

    /**
     * Sixteen names for the near row at z 12, spaced 1.8 apart around x 0. The offset is i minus
     * 7.5, so i 0 lands at -13.5 and i 15 at 13.5.
     */
    private static final String[] HOSTILE = {
        "zombie", "skeleton", "creeper", "spider", "cave_spider", "enderman", "witch",
        "slime", "husk", "stray", "drowned", "pillager", "piglin", "blaze", "silverfish",
        "magma_cube"
    };
    /**
     * Twenty names for the far row at z 20, spaced 2.0 apart. The offset is i minus 9.5, so x runs
     * from -19 to 19.
     */
    private static final String[] PASSIVE = {
        "pig", "cow", "sheep", "chicken", "wolf", "horse", "villager", "iron_golem",
        "fox", "rabbit", "cat", "llama", "bee", "goat", "frog", "panda", "turtle", "bat",
        "allay", "mooshroom"
    };

    /**
     * Set on the first title screen init, so a later return to the title screen never starts a
     * second world.
     */
    private static boolean started;
    /**
     * Counts END-phase ticks only while a level and player exist. Starting at -1 makes the first
     * such tick 0, so each case below is an offset from world entry. It is never reset, so each
     * case fires once.
     */
    private static int ticks = -1;
    /** The user's settings that the run changes, captured at tick 40 and restored at its end. */
    private static int userRadius;
    private static boolean userThroughWalls, userMatchWorld, userOres;

    private MobTest() {}

    /**
     * Without the property, neither listener is added and the class does nothing.
     */
    public static void register() {
        if (!Boolean.getBoolean("brilevo.mobtest")) return;
        MinecraftForge.EVENT_BUS.addListener(MobTest::onScreen);
        MinecraftForge.EVENT_BUS.addListener(MobTest::onTick);
    }

    private static void onScreen(ScreenEvent.Init.Post e) {
        if (started || !(e.getScreen() instanceof TitleScreen)) return;
        started = true;
        Minecraft mc = Minecraft.m_91087_();
        // A fresh rule set gets two rules switched to false. It is combined with creative,
        // easy-difficulty settings named mobtest, and seed 1 keeps the generated terrain the same
        // from run to run.
        GameRules rules = new GameRules();
        rules.m_46170_(GameRules.f_46140_).m_46246_(false, null);
        rules.m_46170_(GameRules.f_46134_).m_46246_(false, null);
        LevelSettings settings = new LevelSettings("mobtest", GameType.CREATIVE, false,
            Difficulty.EASY, true, rules, WorldDataConfiguration.f_244649_);
        mc.m_231466_().m_233157_("mobtest", settings,
            new WorldOptions(1L, false, false),
            r -> r.m_175515_(Registries.f_256729_)
                .m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
    }

    /**
     * Every command in this file is written without a leading slash.
     */
    private static void cmd(Minecraft mc, String command) {
        mc.f_91074_.f_108617_.m_246623_(command);
    }

    /**
     * The file name wraps the step name, so 01_mob_rows becomes mobtest_01_mob_rows.png. The
     * message callback does nothing, and the log line records each shot request.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.m_92295_(mc.f_91069_, "mobtest_" + name + ".png", mc.m_91385_(),
            msg -> {});
        BrilevoMod.LOGGER.info("MOBTEST shot {}", name);
    }

    /**
     * Yaw and pitch go through the setters and are also written to the two fields, so both pairs
     * hold the same values.
     */
    private static void look(Minecraft mc, float yaw, float pitch) {
        mc.f_91074_.m_146922_(yaw);
        mc.f_91074_.m_146926_(pitch);
        mc.f_91074_.f_19859_ = yaw;
        mc.f_91074_.f_19860_ = pitch;
    }

    private static void onTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Ticks spent before the world and player exist are not counted.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        ticks++;

        switch (ticks) {
            case 40 -> {
                // Scene settings: wide range, ore highlighting on; then reset the world state.
                userRadius = com.brilevo.config.EchoConfig.SCAN_RADIUS.get();
                userThroughWalls = com.brilevo.config.EchoConfig.ENTITIES_THROUGH_WALLS.get();
                userMatchWorld = com.brilevo.config.EchoConfig.ENTITIES_MATCH_WORLD.get();
                userOres = com.brilevo.config.EchoConfig.ORE_HIGHLIGHT.get();
                com.brilevo.config.EchoConfig.SCAN_RADIUS.set(40);
                com.brilevo.config.EchoConfig.ENTITIES_THROUGH_WALLS.set(false);
                com.brilevo.config.EchoConfig.ENTITIES_MATCH_WORLD.set(false);
                com.brilevo.config.EchoConfig.ORE_HIGHLIGHT.set(true);
                com.brilevo.client.EchoSettings.refresh();
                cmd(mc, "time set midnight");
                // Clears every non-player entity before the tick 50 summons, so only the scripted
                // mobs remain in view.
                cmd(mc, "kill @e[type=!player]");
                cmd(mc, "tp @s 0 -60 0");
            }
            case 50 -> {
                // Two rows of frozen mobs in front of the player, turned to face it.
                look(mc, 0f, 12f);
                for (int i = 0; i < HOSTILE.length; i++) {
                    double x = (i - (HOSTILE.length - 1) / 2.0) * 1.8;
                    // Each mob is NoAI, silent and persistent so the rows hold still for the
                    // screenshots. Slime and magma_cube also get Size:1 inside the tag.
                    cmd(mc, "summon " + HOSTILE[i] + " " + x + " -60 12 {NoAI:1b,Silent:1b,"
                        + "PersistenceRequired:1b,Rotation:[180f,0f]"
                        + (HOSTILE[i].equals("slime") || HOSTILE[i].equals("magma_cube")
                            ? ",Size:1" : "") + "}");
                }
                for (int i = 0; i < PASSIVE.length; i++) {
                    double x = (i - (PASSIVE.length - 1) / 2.0) * 2.0;
                    cmd(mc, "summon " + PASSIVE[i] + " " + x + " -60 20 {NoAI:1b,Silent:1b,"
                        + "PersistenceRequired:1b,Rotation:[180f,0f]}");
                }
                // A spider on grass next to a rose_bush …
                cmd(mc, "fill -2 -60 5 2 -60 7 grass");
                // The two-block plant is placed as its lower half, then its upper half one block
                // above.
                cmd(mc, "setblock -2 -60 5 rose_bush[half=lower]");
                cmd(mc, "setblock -2 -59 5 rose_bush[half=upper]");
                cmd(mc, "summon spider 0 -60 6 {NoAI:1b,Silent:1b,PersistenceRequired:1b,"
                    + "Rotation:[180f,0f]}");
                // … and a spider behind a two-high stone wall to the east.
                cmd(mc, "fill 4 -60 5 6 -59 5 stone");
                cmd(mc, "summon spider 5 -60 6.5 {NoAI:1b,Silent:1b,PersistenceRequired:1b,"
                    + "Rotation:[180f,0f]}");
            }
            case 70 -> {
                // Enabled just before the first pulse; the per-type point stats are logged with
                // the first shot at tick 100.
                com.brilevo.client.render.EntityEcho.statsEnabled = true;
                com.brilevo.client.EchoController.INSTANCE.debugPulse(mc);
            }
            // Each shot follows its pulse by 20 to 30 ticks: 70 to 100, 120 to 140, and 175 to
            // 195.
            case 100 -> {
                shot(mc, "01_mob_rows");
                BrilevoMod.LOGGER.info("MOBTEST model points per type: {}",
                    com.brilevo.client.EchoController.INSTANCE.debugEntityPointStats());
            }
            case 102 -> look(mc, 0f, 35f); // look down at the spider in the grass
            case 104 -> shot(mc, "02_spider_in_grass");
            case 110 -> {
                // Thirteen blocks wide (x -6 to 6) and six high (y -60 to -55) at z -8, giving the
                // ores a stone backing.
                cmd(mc, "fill -6 -60 -8 6 -55 -8 stone");
                String[] ores = {"coal_ore", "iron_ore", "gold_ore", "diamond_ore",
                    "redstone_ore", "lapis_ore", "emerald_ore", "copper_ore",
                    "deepslate_diamond_ore", "deepslate_iron_ore", "nether_gold_ore",
                    "ancient_debris"};
                for (int i = 0; i < ores.length; i++) {
                    // Six ores per row at odd x from -5 to 5, in rows at y -59 and -57. For
                    // example, i 7 gives x -5 + 1·2 = -3 and y -59 + 1·2 = -57.
                    int x = -5 + (i % 6) * 2, y = -59 + (i / 6) * 2;
                    cmd(mc, "setblock " + x + " " + y + " -8 " + ores[i]);
                }
            }
            case 115 -> look(mc, 180f, 5f); // face the ore wall (negative z), level view
            case 120 -> com.brilevo.client.EchoController.INSTANCE.debugPulse(mc);
            case 140 -> shot(mc, "03_ores_on");
            case 142 -> {
                // Turning highlighting off with the same scene and view makes shot 04 directly
                // comparable with shot 03.
                com.brilevo.config.EchoConfig.ORE_HIGHLIGHT.set(false);
                com.brilevo.client.EchoSettings.refresh();
            }
            case 175 -> com.brilevo.client.EchoController.INSTANCE.debugPulse(mc);
            case 195 -> shot(mc, "04_ores_off");
            case 200 -> {
                // Restore and save the user's settings, then end the run.
                com.brilevo.config.EchoConfig.ORE_HIGHLIGHT.set(userOres);
                com.brilevo.config.EchoConfig.SCAN_RADIUS.set(userRadius);
                com.brilevo.config.EchoConfig.ENTITIES_THROUGH_WALLS.set(userThroughWalls);
                com.brilevo.config.EchoConfig.ENTITIES_MATCH_WORLD.set(userMatchWorld);
                // Saved after all four restores, so the stored config holds the user's values
                // rather than the test values.
                com.brilevo.config.EchoConfig.SPEC.save();
                com.brilevo.client.EchoSettings.refresh();
                mc.m_91395_();
            }
        }
    }
}
