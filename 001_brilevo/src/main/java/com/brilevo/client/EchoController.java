/*
 * Runs the echo pipeline on the client thread: it turns manual, post-join and sound-driven pulses
 * into scanner requests and entity reveals, then at render time uploads scanned points and draws
 * them over a cleared frame. tick compares the level by reference and, on change, resets scanner,
 * entities and anchor and schedules one silent pulse about a second later. Every pulse goes
 * through submit, which keeps a shared render anchor within 1024 blocks of the pulse origin.
 * captureMatrices must run before renderFrame in each frame, and one capture feeds at most one
 * renderFrame call.
 */
package com.brilevo.client;

import com.brilevo.client.render.EntityEcho;
import com.brilevo.client.render.PointCloudRenderer;
import com.brilevo.client.scan.Palette;
import com.brilevo.client.scan.PulseRequest;
import com.brilevo.client.scan.PulseScanner;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Orchestrates the echo pipeline on the client thread. Pulses come from:
 *
 * <ul>
 *   <li><b>Active</b> — the pulse keybind. Full radius, anchored on the
 *       player's eyes. A single pulse also fires shortly after joining a
 *       world.</li>
 *   <li><b>Passive</b> — the sound listener injects small pulses for nearby
 *       world sounds at their source positions.</li>
 * </ul>
 *
 * Each pulse also lets {@link EntityEcho} reveal living entities around the
 * origin. Points are produced by {@link PulseScanner} and drawn by
 * {@link PointCloudRenderer}.
 */
public final class EchoController {

    public static final EchoController INSTANCE = new EchoController();

    private final PulseScanner scanner = new PulseScanner();
    private final PointCloudRenderer renderer = new PointCloudRenderer();
    private final EntityEcho entities = new EntityEcho();

    /**
     * Any change, including to or from null, resets the per-level state in tick.
     */
    private ClientLevel lastLevel;
    private boolean anchorSet;
    /**
     * Starting at -1000 seconds keeps the first manual pulse clear of any shorter cooldown, since
     * EchoClock counts from about zero.
     */
    private float lastPulseTime = -1000f;
    private float lastAutoPulse = -1000f;
    private boolean firePulseSoon;

    // passive-sound token bucket
    private float passiveTokens = 10f;
    /**
     * Zero at start, so the first refill counts all time since the clock origin, though the bucket
     * is capped at twelve.
     */
    private float lastTokenTime;

    // render-time captures (valid between captureMatrices and renderFrame)
    private final Matrix4f viewMatrix = new Matrix4f();
    private final Matrix3f viewNormal = new Matrix3f();
    private final Matrix4f projMatrix = new Matrix4f();
    /**
     * Set by captureMatrices and cleared by renderFrame, so stale matrices from an earlier frame
     * are never reused.
     */
    private boolean matricesValid;

    private EchoController() {}

    public float lastPulseTime() {
        return lastPulseTime;
    }

    /** Debug command entry point: fire a single pulse with sound (bypasses cooldown). */
    public void debugPulse(Minecraft mc) {
        manualPulse(mc, true);
    }

    /** Debug command entry point: fire a silent pulse (bypasses cooldown). */
    public void debugPulseForce(Minecraft mc) {
        manualPulse(mc, false);
    }

    public String debugStats() {
        return "ringSlots=" + renderer.livePointSlots()
                + " queuedPulses=" + scanner.queuedPulses()
                + " ready=" + renderer.isReady();
    }

    // ------------------------------------------------------------------- tick

    public void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        // Reference comparison catches both switching worlds and leaving one; the scanner is
        // invalidated and the anchor must be set again by the next pulse.
        if (level != lastLevel) {
            lastLevel = level;
            scanner.invalidate();
            entities.clear();
            anchorSet = false;
            if (level != null && mc.f_91074_ != null) {
                lastAutoPulse = EchoClock.now();
                firePulseSoon = true; // reveal shortly after world load
            }
        }
        // The auto pulse fires on the first tick more than one second after the level change,
        // without sound, and only once per change.
        if (firePulseSoon && level != null && mc.f_91074_ != null
                && EchoClock.now() - lastAutoPulse > 1.0f) {
            firePulseSoon = false;
            manualPulse(mc, false);
        }
    }

    // ------------------------------------------------------------ active pulse

    public void tryManualPulse(Minecraft mc) {
        EchoSettings s = EchoSettings.current;
        float now = EchoClock.now();
        // Example: with a 0.7 s cooldown, a press 0.5 s after the last pulse is ignored; any
        // pulse, including the post-join or debug ones, restarts the wait because manualPulse sets
        // lastPulseTime.
        if (now - lastPulseTime < s.pulseCooldown) {
            return;
        }
        manualPulse(mc, true);
    }

    private void manualPulse(Minecraft mc, boolean withSound) {
        if (!EchoSettings.active()) {
            return;
        }
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) {
            return;
        }
        EchoSettings s = EchoSettings.current;
        float now = EchoClock.now();
        lastPulseTime = now;

        Vec3 eye = player.m_146892_();
        float radius = s.scanRadius;
        // Area is relative to a radius of 24: radius 24 at density 1 asks for 32000 rays, radius
        // 48 for 128000, before m_14045_ applies the bounds 4000 and 240000.
        float area = (radius / 24f) * (radius / 24f);
        int rays = Mth.m_14045_((int) (32000f * s.pointDensity * area), 4000, 240_000);

        submit(level, eye, radius, rays, now, 1.0f, false);
        // Entities are revealed with the same origin, radius and wave speed as the terrain scan,
        // at strength 1.
        entities.revealAround(level, player, eye, radius, now, s.waveSpeed, 1.0f, true);

        if (withSound) {
            // Only the keybind and debugPulse paths play this sound; the post-join pulse and
            // debugPulseForce are silent.
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.7f, 0.45f));
        }
    }

    // ----------------------------------------------------------- passive pulse

    /** Passive mode: a world sound worth revealing. Called from the sound listener. */
    public void passivePulse(double x, double y, double z, float radius, float loudness) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        EchoSettings s = EchoSettings.current;
        if (level == null || player == null || !EchoSettings.active() || !s.passiveEnabled) {
            return;
        }

        float now = EchoClock.now();
        // token bucket: caps the point budget under heavy sound activity
        passiveTokens = Math.min(12f, passiveTokens + (now - lastTokenTime) * 10f);
        lastTokenTime = now;
        if (passiveTokens < 1f) {
            return;
        }
        passiveTokens -= 1f;

        // Example: passive strength 0.5 with loudness 1 gives 0.5; loudness 0.1 gives 0.5 × 0.595
        // ≈ 0.30; the result then goes through m_14036_ with bounds 0.05 and 1.
        float strength = Mth.m_14036_(s.passiveStrength * (0.55f + 0.45f * loudness), 0.05f, 1.0f);
        float area = (radius / 6f) * (radius / 6f);
        // Scaled to a reference radius of 6: radius 6 at density 1 gives 2400 rays, radius 12
        // gives 9600, before the bounds 300 and 18000.
        int rays = Mth.m_14045_((int) (2400f * s.pointDensity * area), 300, 18_000);
        Vec3 origin = new Vec3(x, y + 0.25, z);
        submit(level, origin, radius, rays, now, strength, true);
        // Entity reveals from sounds use 90% of the terrain pulse strength.
        entities.revealAround(level, player, origin, radius, now, s.waveSpeed, strength * 0.9f, false);
    }

    // ------------------------------------------------------------- submission

    private void submit(ClientLevel level, Vec3 origin, float radius, int rays, float now,
                        float intensity, boolean passive) {
        EchoSettings s = EchoSettings.current;
        // The anchor is reset on the first pulse after a level change and whenever an origin lies
        // more than 1024 blocks from it on any axis; nearer pulses reuse it.
        if (!anchorSet
                || Math.abs(origin.f_82479_ - renderer.anchorX()) > 1024
                || Math.abs(origin.f_82480_ - renderer.anchorY()) > 1024
                || Math.abs(origin.f_82481_ - renderer.anchorZ()) > 1024) {
            renderer.resetAnchor(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            anchorSet = true;
        }
        Palette palette = new Palette(s.pointColor, s.materialTints);
        // Each request carries the scanner generation and the renderer's anchor id and coordinates
        // as they stand at submission, along with origin, radius, ray count, time and palette.
        scanner.submit(new PulseRequest(level, scanner.generation(), renderer.anchorId(),
                renderer.anchorX(), renderer.anchorY(), renderer.anchorZ(),
                origin.f_82479_, origin.f_82480_, origin.f_82481_, radius, rays, now, s.waveSpeed, intensity, passive,
                palette));
    }

    // ---------------------------------------------------------------- render

    public void captureMatrices(PoseStack levelPose, Matrix4f projection) {
        // Values are copied into the controller's own matrices, so renderFrame, called at the
        // later AFTER_LEVEL stage, uses the camera pose from AFTER_SKY.
        viewMatrix.set(levelPose.m_85850_().m_252922_());
        viewNormal.set(levelPose.m_85850_().m_252943_());
        projMatrix.set(projection);
        matricesValid = true;
    }

    public void renderFrame(Minecraft mc, Vec3 cam, float partialTick) {
        if (!matricesValid) {
            return;
        }
        // Cleared before the init check, so a frame that fails initialisation still uses up its
        // capture.
        matricesValid = false;
        EchoSettings s = EchoSettings.current;
        // Nothing is drawn until the renderer initialises with the configured maxPoints.
        if (!renderer.ensureInit(s.maxPoints)) {
            return;
        }

        // Finished scan results are pulled through scanner.poll and uploaded before entity echoes
        // are added for this frame.
        renderer.uploadPending(scanner::poll);

        float now = EchoClock.now();
        entities.buildFrame(renderer, now, partialTick, cam);

        // Memory, not sight: the world the player "knows" is exactly what has
        // been revealed. Clear the real frame so unrevealed terrain is void.
        RenderTarget main = mc.m_91385_();
        main.m_83947_(false);
        RenderSystem.clearColor(0f, 0f, 0f, 1f);
        // Colour is cleared to opaque black and depth is cleared, so the outline and points below
        // are drawn onto an empty buffer.
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);

        if (s.showTargetOutline) {
            renderTargetOutline(mc, cam);
        }

        renderer.draw(projMatrix, viewMatrix, cam.f_82479_, cam.f_82480_, cam.f_82481_, now, s.fadeSeconds,
                s.pointSize, s.glow);
    }

    /** Echo-style outline of the block the crosshair is looking at (its shape edges as lines). */
    private void renderTargetOutline(Minecraft mc, Vec3 cam) {
        HitResult hr = mc.f_91077_;
        // Returns unless the crosshair hit is a block and a level is loaded.
        if (!(hr instanceof BlockHitResult bhr && hr.m_6662_() == HitResult.Type.BLOCK)
                || mc.f_91073_ == null) {
            return;
        }
        BlockPos pos = bhr.m_82425_();
        BlockState state = mc.f_91073_.m_8055_(pos);
        if (state.m_60795_()) return;
        VoxelShape shape = state.m_60651_(mc.f_91073_, pos, CollisionContext.m_82750_(mc.m_91288_()));
        if (shape.m_83281_()) return;

        // A fresh PoseStack is loaded with the matrices captured at AFTER_SKY, so the lines use
        // the same camera pose as the points.
        PoseStack ps = new PoseStack();
        ps.m_85850_().m_252922_().set(viewMatrix);
        ps.m_85850_().m_252943_().set(viewNormal);
        PoseStack.Pose pose = ps.m_85850_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110504_());
        // Shape edges are block-local; adding block position minus camera makes them
        // camera-relative. Example: block x 10 with camera x 8.5 shifts every edge by 1.5.
        double ox = pos.m_123341_() - cam.f_82479_;
        double oy = pos.m_123342_() - cam.f_82480_;
        double oz = pos.m_123343_() - cam.f_82481_;
        float[] c = new float[3];
        Palette.unpack(EchoSettings.current.pointColor, c);
        shape.m_83224_((x1, y1, z1, x2, y2, z2) -> {
            float dx = (float) (x2 - x1), dy = (float) (y2 - y1), dz = (float) (z2 - z1);
            float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
            // Zero-length edges are skipped because the normalisation below would divide by zero.
            if (len < 1e-6f) return;
            dx /= len; dy /= len; dz /= len;
            // Each edge becomes two line vertices that share the unit edge direction as their
            // normal, in the configured point colour at alpha 0.55.
            vc.m_252986_(pose.m_252922_(), (float) (x1 + ox), (float) (y1 + oy), (float) (z1 + oz))
                    .m_85950_(c[0], c[1], c[2], 0.55f).m_252939_(pose.m_252943_(), dx, dy, dz).m_5752_();
            vc.m_252986_(pose.m_252922_(), (float) (x2 + ox), (float) (y2 + oy), (float) (z2 + oz))
                    .m_85950_(c[0], c[1], c[2], 0.55f).m_252939_(pose.m_252943_(), dx, dy, dz).m_5752_();
        });
        buffers.m_109912_(RenderType.m_110504_());
    }
}
