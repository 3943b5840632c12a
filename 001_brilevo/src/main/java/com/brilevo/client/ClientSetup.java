/*
 * Wires the echo system into the client: it registers three keybinds, the cooldown overlay and a
 * config screen, rebuilds settings on config events, and hooks tick and render events. Each
 * end-of-tick refreshes the settings snapshot, attaches the passive sound listener once, drains
 * key presses and advances EchoController. Rendering is bracketed by two level stages. AFTER_SKY
 * captures the camera matrices and opens a window in which living-entity rendering is cancelled.
 * AFTER_LEVEL closes that window and asks the controller to draw the echo frame with the captured
 * matrices.
 */
package com.brilevo.client;

import com.brilevo.client.dev.AutoTest;
import com.brilevo.client.gui.EchoConfigScreen;
import com.brilevo.client.render.EntityEcho;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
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

/**
 * Client bootstrapping: keybinds, settings refresh, the tick loop, and the
 * world render passes that drive the echo system.
 */
public final class ClientSetup {

    private static final String CATEGORY = "key.categories.brilevo";

    public static final KeyMapping PULSE_KEY = new KeyMapping(
            "key.brilevo.pulse", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.brilevo.toggle", KeyConflictContext.IN_GAME,
            InputConstants.f_84822_, CATEGORY);
    public static final KeyMapping SETTINGS_KEY = new KeyMapping(
            "key.brilevo.settings", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);

    private static PassiveSoundListener soundListener;
    /**
     * True only between the AFTER_SKY and AFTER_LEVEL stages of a frame; onRenderLiving cancels
     * entity rendering only while it is set.
     */
    private static boolean inWorldPass;

    private ClientSetup() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientSetup::onRegisterKeys);
        modBus.addListener(ClientSetup::onRegisterOverlays);
        // Both load and reload rebuild the snapshot, so values are current even before the first
        // client tick runs.
        modBus.addListener((ModConfigEvent.Loading e) -> EchoSettings.refresh());
        modBus.addListener((ModConfigEvent.Reloading e) -> EchoSettings.refresh());

        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new EchoConfigScreen(parent)));

        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onRenderStage);
        // Highest priority, with already-cancelled events still delivered, so this handler sees
        // every living-render event and can cancel it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, ClientSetup::onRenderLiving);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onRenderHand);

        AutoTest.register();
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent e) {
        e.register(PULSE_KEY);
        e.register(TOGGLE_KEY);
        e.register(SETTINGS_KEY);
    }

    private static void onRegisterOverlays(RegisterGuiOverlaysEvent e) {
        e.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "pulse_cooldown", new PulseHud());
    }

    // -------------------------------------------------------------- events

    private static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase does work; START phase events return at once.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Rebuilding every tick makes any config value change visible within one tick, without
        // waiting for a reload event.
        EchoSettings.refresh();

        // Created and handed to m_120374_ only on the first tick where m_91106_() is non-null; the
        // null check on soundListener keeps it from being added twice.
        if (soundListener == null && mc.m_91106_() != null) {
            soundListener = new PassiveSoundListener();
            mc.m_91106_().m_120374_(soundListener);
        }

        // Keybinds are handled even when the player entity is absent; pulses
        // themselves only fire in-world.
        while (TOGGLE_KEY.m_90859_()) {
            // Each queued press flips the flag, so two presses in one tick leave it unchanged; the
            // status message is shown only when a player exists.
            EchoSettings.sessionDisabled = !EchoSettings.sessionDisabled;
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237115_(
                        EchoSettings.sessionDisabled ? "brilevo.msg.disabled" : "brilevo.msg.enabled"), true);
            }
        }
        while (SETTINGS_KEY.m_90859_()) {
            // The new screen gets mc.f_91080_ as its parent.
            mc.m_91152_(new EchoConfigScreen(mc.f_91080_));
        }

        // The controller tick runs before pulse presses are drained, so a level change is
        // detected, with scanner and anchor reset, before a manual pulse is submitted in the same
        // tick.
        EchoController.INSTANCE.tick(mc);

        while (PULSE_KEY.m_90859_()) {
            // tryManualPulse checks the cooldown, so extra presses queued in one tick are dropped
            // after the first pulse sets lastPulseTime.
            EchoController.INSTANCE.tryManualPulse(mc);
        }
    }

    private static void onRenderStage(RenderLevelStageEvent e) {
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // In-world pass. Living entity rendering is suppressed from here
            // until AFTER_LEVEL (the echo system draws them in echo style).
            inWorldPass = true;
            // Matrices are captured only while active; renderFrame returns early without a
            // capture, so nothing is drawn for such a frame.
            if (EchoSettings.active()) {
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
        if (!inWorldPass) return;
        if (!EchoSettings.active()) return;
        if (EntityEcho.capturing) return; // echo capture passes keep the renderer usable
        e.setCanceled(true);
    }

    private static void onRenderHand(RenderHandEvent e) {
        if (EchoSettings.active() && EchoSettings.current.hideHand) {
            e.setCanceled(true);
        }
    }
}
