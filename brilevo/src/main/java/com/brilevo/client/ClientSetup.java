/*
 * Wires up the client side of the mod. init registers key, overlay and config listeners on the mod
 * bus, a config-screen factory, and tick and render listeners on the Forge bus. At the END of each
 * client tick it refreshes settings, attaches the passive sound listener once, and handles toggle
 * and settings presses. It then ticks EchoController and the voice echo before handling pulse
 * presses. The AFTER_SKY and AFTER_LEVEL stages bracket the world pass, and while the feature is
 * active, living-entity renders inside that window are cancelled.
 */
package com.brilevo.client;

import com.brilevo.client.dev.AutoTest;
import com.brilevo.client.dev.MobTest;
import com.brilevo.client.dev.VoiceTest;
import com.brilevo.client.gui.EchoConfigScreen;
import com.brilevo.client.render.EntityEcho;
import com.brilevo.common.VisionMode;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.lwjgl.glfw.GLFW;

/** Client keybinds, HUD, and render wiring. Constructed only on the physical client. */
public final class ClientSetup {

    /**
     * One shared category, so all three keys appear together in the controls list.
     */
    private static final String CATEGORY = "key.categories.brilevo";

    // Defaults: pulse on R, settings on O, toggle unbound.
    public static final KeyMapping PULSE_KEY = new KeyMapping(
            "key.brilevo.pulse", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.brilevo.toggle", KeyConflictContext.IN_GAME, InputConstants.f_84822_, CATEGORY);
    public static final KeyMapping SETTINGS_KEY = new KeyMapping(
            "key.brilevo.settings", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);

    /** Registered once with the sound manager, on the first tick it exists. */
    private static PassiveSoundListener soundListener;
    /**
     * A single instance that keeps its own state across ticks.
     */
    private static final VoiceEcho VOICE_ECHO = new VoiceEcho();

    /**
     * True only between the AFTER_SKY and AFTER_LEVEL stages, so onRenderLiving cancels entity
     * renders inside the world pass and nowhere else.
     */
    private static boolean inWorldPass;

    private ClientSetup() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientSetup::onRegisterKeys);
        modBus.addListener(ClientSetup::onRegisterOverlays);
        // Both initial loading and live reloading feed the same refresh, so settings match the
        // config files either way.
        modBus.addListener((ModConfigEvent.Loading e) -> EchoSettings.refresh());
        modBus.addListener((ModConfigEvent.Reloading e) -> EchoSettings.refresh()); // keep settings in sync if configs edited live
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new EchoConfigScreen(parent)));

        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onRenderStage);
        // HIGHEST priority plus receiving cancelled events means this listener runs first and
        // still sees events another listener already cancelled.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, ClientSetup::onRenderLiving);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onRenderHand);
        // Clears any server-forced mode on logout, so a lock from one server never carries into
        // the next session.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientVisionHandler.reset());

        // Development test hooks.
        AutoTest.register();
        VoiceTest.register();
        MobTest.register();
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent e) {
        e.register(PULSE_KEY);
        e.register(TOGGLE_KEY);
        e.register(SETTINGS_KEY);
    }

    private static void onRegisterOverlays(RegisterGuiOverlaysEvent e) {
        // Draws the cooldown HUD in the layer just above the crosshair, under the id
        // "pulse_cooldown".
        e.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "pulse_cooldown", new PulseHud());
    }

    private static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so the body runs once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Refreshing every tick picks up changes made outside the config events, such as edits
        // from the settings screen.
        EchoSettings.refresh();

        // Attach the passive-sense sound listener to the engine once it exists.
        if (soundListener == null && mc.m_91106_() != null) {
            soundListener = new PassiveSoundListener();
            mc.m_91106_().m_120374_(soundListener);
        }

        while (TOGGLE_KEY.m_90859_()) {
            // Any forced mode other than FREE blocks the toggle and shows the locked message
            // instead.
            if (EchoSettings.serverForce != VisionMode.FREE) {
                if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237115_("brilevo.msg.locked"), true);
            } else {
                // A session-only flag, flipped once per pass of the loop; two passes in one tick
                // cancel each other out.
                EchoSettings.sessionDisabled = !EchoSettings.sessionDisabled;
                if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237115_(
                        EchoSettings.sessionDisabled ? "brilevo.msg.disabled" : "brilevo.msg.enabled"), true);
            }
        }

        while (SETTINGS_KEY.m_90859_()) {
            // The current screen is passed as the parent of the config screen.
            mc.m_91152_(new EchoConfigScreen(mc.f_91080_));
        }

        // Ticking the controller first lets a level change clear old state before this tick
        // submits any pulse.
        EchoController.INSTANCE.tick(mc);

        // Voice-to-echo, checked every tick.
        VOICE_ECHO.tick(mc);

        // Active pulse key: ring wave plus the pulse sound, subject to the cooldown.
        while (PULSE_KEY.m_90859_()) {
            // The cooldown check inside tryManualPulse drops extra presses once a pulse has fired,
            // provided the cooldown is positive.
            EchoController.INSTANCE.tryManualPulse(mc);
        }
    }

    private static void onRenderStage(RenderLevelStageEvent e) {
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            inWorldPass = true;
            // Capture the exact per-frame matrices for our overlay pass, only while
            // the feature is on.
            if (EchoSettings.active()) {
                // Matrices are captured only while active; renderFrame consumes one capture per
                // frame and skips a frame that has none.
                EchoController.INSTANCE.captureMatrices(e.getPoseStack(), e.getProjectionMatrix());
            }
        } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            inWorldPass = false;
            if (EchoSettings.active()) {
                Minecraft mc = Minecraft.m_91087_();
                EchoController.INSTANCE.renderFrame(mc, e.getCamera().m_90583_(), e.getPartialTick());
            }
        }
    }

    private static void onRenderLiving(RenderLivingEvent.Pre<?, ?> e) {
        // Entity renders from EntityEcho.capturing are let through, so echoes can still be drawn.
        if (inWorldPass && EchoSettings.active() && !EntityEcho.capturing) e.setCanceled(true);
    }

    private static void onRenderHand(RenderHandEvent e) {
        // The hand is hidden only while the feature is active and hideHand is set.
        if (EchoSettings.active() && EchoSettings.current.hideHand) e.setCanceled(true);
    }
}
