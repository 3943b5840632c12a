/*
 * Runs a two-client voice test in one of two roles chosen by the `brilevo.voicetest` property. The
 * host, on its first title screen, either reuses or creates the voicetest world. At in-world tick
 * 40 it sets midnight and publishes on `PORT`. The guest polls from the title or disconnected
 * screen and tries localhost on `PORT` every 100 idle ticks. `onScreen` clears `started` so that
 * polling resumes after a failed attempt. Both roles log a status line every 100 in-world ticks.
 */
package com.brilevo.client.dev;

import com.brilevo.BrilevoMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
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
 * Two-instance voice chat test harness, enabled with
 * {@code -Dbrilevo.voicetest=host} (opens LAN on {@link #PORT}) and
 * {@code -Dbrilevo.voicetest=guest}. The guest auto-connects to localhost on that port.
 * Inert without the property.
 */
public final class VoiceTest {

    /**
     * Shared by the host's publish call and the guest's localhost address, so both sides agree on
     * the port.
     */
    static final int PORT = 25570;

    private static String role = "";
    /**
     * For the host, this guards the single world start. For the guest, it marks a connect attempt
     * under way until a title or disconnected screen clears it.
     */
    private static boolean started;
    private static int ticks = -1;
    /**
     * Advances only on guest ticks that pass every other polling condition; each 100th such tick
     * triggers an attempt.
     */
    private static int idleTicks;

    private VoiceTest() {}

    public static void register() {
        role = System.getProperty("brilevo.voicetest", "");
        // An empty or "false" value registers no listeners.
        if (role.isEmpty() || role.equals("false")) return;
        BrilevoMod.LOGGER.info("Brilevo VOICETEST as {}", role);
        MinecraftForge.EVENT_BUS.addListener(VoiceTest::onScreen);
        MinecraftForge.EVENT_BUS.addListener(VoiceTest::onTick);
    }

    private static void onScreen(ScreenEvent.Init.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (role.equals("host") && !started && e.getScreen() instanceof TitleScreen) {
            started = true;
            String name = "voicetest";
            // When this check on the name passes, the existing-world branch runs with the current
            // screen. Otherwise, creative, peaceful settings are built with two rules switched off
            // and a fixed seed.
            if (mc.m_91392_().m_78255_(name)) {
                mc.m_231466_().m_233133_(e.getScreen(), name);
            }
            else {
                GameRules rules = new GameRules();
                rules.m_46170_(GameRules.f_46140_).m_46246_(false, null);
                rules.m_46170_(GameRules.f_46134_).m_46246_(false, null);
                LevelSettings settings = new LevelSettings(name, GameType.CREATIVE, false,
                    Difficulty.PEACEFUL, true, rules, WorldDataConfiguration.f_244649_);
                mc.m_231466_().m_233157_(name, settings,
                    new WorldOptions(20240611L, true, false), WorldPresets::m_246552_);
            }
        }
        else if (role.equals("guest") && (e.getScreen() instanceof TitleScreen
                || e.getScreen() instanceof DisconnectedScreen)) {
            // Clearing `started` re-arms polling after a failed or ended connection, while
            // `idleTicks` keeps its count rather than restarting.
            idleTicks = Math.max(idleTicks, 0);
            started = false;
        }
    }

    private static void onTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Guest: poll-connect until the host's LAN server is up.
        if (role.equals("guest") && mc.f_91073_ == null && !started
                && (mc.f_91080_ instanceof TitleScreen || mc.f_91080_ instanceof DisconnectedScreen)
                && ++idleTicks % 100 == 0) {
            // Short-circuit order means `++idleTicks` runs only when the earlier conditions hold.
            // The first attempt comes at idle tick 100, and the next at 200, only if a screen
            // event has cleared `started`.
            started = true;
            BrilevoMod.LOGGER.info("VOICETEST guest connecting to localhost:{}", PORT);
            ConnectScreen.m_278792_(mc.f_91080_, mc,
                ServerAddress.m_171864_("localhost:" + PORT),
                new net.minecraft.client.multiplayer.ServerData("Voice test host",
                    "localhost:" + PORT, true), false);
        }

        // From here on, only a client inside a world counts ticks, whether it is the host or a
        // connected guest.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        ticks++;

        if (role.equals("host") && ticks == 40 && mc.m_91092_() != null) {
            mc.f_91074_.f_108617_.m_246623_("time set midnight");
            // The boolean result is logged and echoed to the player's chat, so a failed publish
            // shows on screen.
            boolean ok = mc.m_91092_().m_7386_(GameType.CREATIVE, true, PORT);
            BrilevoMod.LOGGER.info("VOICETEST host published to LAN on port {}: {}", PORT, ok);
            mc.f_91074_.m_5661_(
                Component.m_237113_("VOICE TEST: LAN open on port " + PORT + " (" + ok + ")"), false);
        }

        // Since `ticks` starts at -1, the first log comes at t=0 and then every 100 ticks, in both
        // roles.
        if (ticks % 100 == 0) {
            BrilevoMod.LOGGER.info("VOICETEST {} t={} voicechat={} players={}", role, ticks,
                com.brilevo.compat.voicechat.VoiceEvents.voiceChatPresent(),
                mc.f_91073_.m_6907_().size());
        }
    }
}
