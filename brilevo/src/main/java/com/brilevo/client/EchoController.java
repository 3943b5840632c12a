package com.brilevo.client;

import com.brilevo.client.render.EntityEcho;
import com.brilevo.client.render.PointCloudRenderer;
import com.brilevo.client.scan.Palette;
import com.brilevo.client.scan.PulseRequest;
import com.brilevo.client.scan.PulseScanner;
import com.brilevo.common.EchoNetwork;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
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
 * Client-side brilevo engine. Owns the scanner queue, the persistent point
 * cloud, pulse timing (manual pulses and the pulse fired after entering a level),
 * and the per-frame render.
 *
 * <p>Rendering relies on the matrices captured at {@link #captureMatrices} —
 * {@code RenderLevelStageEvent} hands us the exact per-frame pose stack and
 * projection, so our pass composites over the world with no cached-matrix
 * mismatch.
 */
public final class EchoController {

    /**
     * Single shared engine. All state below lives for the whole client session.
     */
    public static final EchoController INSTANCE = new EchoController();

    private final PulseScanner scanner = new PulseScanner();
    private final PointCloudRenderer renderer = new PointCloudRenderer();
    private final EntityEcho entities = new EntityEcho();

    private ClientLevel lastLevel;
    private boolean anchorSet;
    /**
     * Starts far in the past so the first press is not held back by the cooldown.
     */
    private float lastPulseTime = -1000f;
    private float lastAutoPulse = -1000f;
    private boolean firePulseSoon;

    /**
     * Token bucket bounding the passive and voice pulses. Refills at 10 per second
     * up to 12; each such pulse spends one.
     */
    private float passiveTokens = 10f;
    /**
     * Starts at 0, so the first refill adds now×10 and is capped at 12. For example, at now=5 the
     * bucket fills to 12 and one pulse leaves 11.
     */
    private float lastTokenTime;

    // Captured per-frame matrices for the overlay pass.
    private final Matrix4f viewMatrix = new Matrix4f();
    private final Matrix3f viewNormal = new Matrix3f();
    private final Matrix4f projMatrix = new Matrix4f();
    private boolean matricesValid;

    private EchoController() {}

    /** Clock time of the last active pulse. */
    public float lastPulseTime() { return lastPulseTime; }

    /** Test hook: fire an active pulse with sound, ignoring the cooldown. */
    public void debugPulse(Minecraft mc) { manualPulse(mc, true); }

    /** Test hook: an active pulse that ignores the cooldown and stays silent. */
    public void debugPulseForce(Minecraft mc) { manualPulse(mc, false); }

    /** Test hook: reveal every mob within 32 blocks in one frame, at full
     *  strength, without waiting for a pulse's sweep. */
    public void debugRevealAll(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        entities.revealAround(mc.f_91073_, mc.f_91074_, mc.f_91074_.m_146892_(),
                32f, EchoClock.now(), 1000f, 1f, false);
    }

    public Map<String, Integer> debugEntityPointStats() { return entities.stats; }

    public String debugStats() {
        return "ringSlots=" + renderer.livePointSlots() + " queuedPulses=" + scanner.queuedPulses()
                + " ready=" + renderer.isReady();
    }

    // ── per-frame lifecycle ───────────────────────────────────────

    public void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        // Any change, including to or from null, discards queued scans, entity echoes, the anchor
        // and the points already in the ring, so nothing from the old level carries over.
        if (level != lastLevel) {
            lastLevel = level;
            scanner.invalidate();
            entities.clear();
            anchorSet = false;
            renderer.resetAnchor(0, 0, 0);
            // On entering a level, fire an initial pulse after ~1s.
            if (level != null && mc.f_91074_ != null) {
                lastAutoPulse = EchoClock.now();
                firePulseSoon = true;
            }
        }

        if (firePulseSoon && level != null && mc.f_91074_ != null
                && EchoClock.now() - lastAutoPulse > 1.0f) {
            firePulseSoon = false;
            manualPulse(mc, false);
        }
    }

    /** The pulse key: a real active pulse — bright ring wave plus the pulse
     *  sound — if its cooldown has elapsed. */
    public void tryManualPulse(Minecraft mc) {
        EchoSettings s = EchoSettings.current;
        float now = EchoClock.now();
        // lastPulseTime advances only inside manualPulse, after its active and null checks. A
        // press that does nothing starts no cooldown.
        if (now - lastPulseTime < s.pulseCooldown) return;
        manualPulse(mc, true);
    }

    private void manualPulse(Minecraft mc, boolean withSound) {
        if (!EchoSettings.active()) return;
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) return;
        EchoSettings s = EchoSettings.current;
        float now = EchoClock.now();
        // Set before the scan, so silent and forced pulses also restart the manual cooldown.
        lastPulseTime = now;
        Vec3 eye = player.m_146892_();
        float radius = s.scanRadius;
        // Budget the block scan by the sphere's area so density stays comparable
        // at any radius.
        float area = (radius / 24f) * (radius / 24f);
        int rays = Mth.m_14045_((int) (32000f * s.pointDensity * area), 4000, 240000);
        submit(level, eye, radius, rays, now, 1.0f, false);
        // Sweep-build any mob in the wave (manual pulse only).
        entities.revealAround(level, player, eye, radius, now, s.waveSpeed, 1.0f, true);
        if (withSound) playPulseSound(mc, s);
    }

    /**
     * Plays the configured pulse sound locally and, when the sound is set public
     * and the server has the mod's channel, sends it to the server as well.
     */
    private static void playPulseSound(Minecraft mc, EchoSettings s) {
        SoundEvent evt = s.pulseSound.sound();
        // A missing sound or zero volume also skips the server send.
        if (evt == null || s.pulseVolume <= 0f) return;

        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(evt, s.pulseSound.pitch, s.pulseVolume));

        if (s.pulseSoundPublic
                && mc.m_91403_() != null
                && EchoNetwork.CHANNEL.isRemotePresent(mc.m_91403_().m_104910_())) {
            EchoNetwork.CHANNEL.sendToServer(new EchoNetwork.PulseSoundPacket(s.pulseSound, s.pulseVolume));
        }
    }

    // ── passive sources: just more pulses ─────────────────────────
    //
    // Heard sounds and voices feed the same point cloud as the active pulse,
    // as smaller, weaker pulses. Token-bucketed so a noisy world degrades to a
    // steady trickle.

    /** Passive sense: a heard sound at a position reveals the surroundings. */
    public void passivePulse(double x, double y, double z, float radius, float loudness) {
        EchoSettings s = EchoSettings.current;
        if (!s.passiveEnabled) return;
        // (0.55 + 0.45*loudness) lets a loud sound read stronger than a quiet one.
        echoPulse(x, y, z, radius, s.passiveStrength * (0.55f + 0.45f * loudness), s.pointDensity);
    }

    /**
     * One rate-limited echo pulse from a point — the primitive both the passive
     * sense and the voice pulses are built from. The ray budget scales with the
     * sphere's area.
     */
    private void echoPulse(double x, double y, double z, float radius, float strength, float density) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || !EchoSettings.active()) return;
        // Checked before spending a token, so disabled strengths never drain the bucket.
        if (strength <= 0f) return;
        float now = EchoClock.now();

        // spend one token; refill by wall-clock so the rate is framerate-independent
        passiveTokens = Math.min(12f, passiveTokens + (now - lastTokenTime) * 10f);
        lastTokenTime = now;
        if (passiveTokens < 1f) return;
        passiveTokens -= 1f;

        // A tiny positive strength is raised to 0.05 here, after the zero check.
        strength = Mth.m_14036_(strength, 0.05f, 1f);
        float area = (radius / 6f) * (radius / 6f);
        // Area is relative to radius 6. Radius 6 at density 1 gives 2400 rays, and radius 9 gives
        // 2.25×2400 = 5400, clamped to 150..24000.
        int rays = Mth.m_14045_((int) (2400f * density * area), 150, 24000);
        Vec3 origin = new Vec3(x, y + 0.25, z);   // raised slightly above the given point

        submit(mc.f_91073_, origin, radius, rays, now, strength, true);
        // mobs near the source are revealed too
        entities.revealAround(mc.f_91073_, mc.f_91074_, origin, radius, now, EchoSettings.current.waveSpeed,
                strength * 0.9f, false);
    }

    // ── voice-to-echo ─────────────────────────────────────────────
    // A talking player releases a pulse around them; a louder voice rings
    // further than a whisper. The token bucket limits the rate.

    /** Voice pulse strength, scaled by loudness. */
    private static float voiceStrength(float loudness) {
        return EchoSettings.current.voiceStrength * (0.55f + 0.45f * loudness);
    }

    private static float voiceDensity() {
        EchoSettings s = EchoSettings.current;
        return s.pointDensity * s.voiceDensity;
    }

    /** Pulse around a speaking entity. */
    public void speakerPulse(Entity speaker, float loudness, boolean whisper) {
        Minecraft mc = Minecraft.m_91087_();
        EchoSettings s = EchoSettings.current;
        if (mc.f_91073_ == null || !EchoSettings.active() || s.voiceStrength <= 0f) return;
        float now = EchoClock.now();
        // briefly reveal the speaker itself
        entities.revealOne(speaker, now, Mth.m_14036_(s.voiceStrength * 1.6f, 0.05f, 1f));

        // A whisper is fixed at 2.5. Otherwise loudness 0.5 gives 3+3 = 6, within 3..9.
        float radius = whisper
                ? 2.5f
                : Mth.m_14036_(3f + 6f * loudness, 3f, 9f);
        Vec3 mouth = speaker.m_146892_();
        // lowered by 0.25 so the raised pulse origin lands at eye level
        echoPulse(mouth.f_82479_, mouth.f_82480_ - 0.25, mouth.f_82481_, radius,
                voiceStrength(Mth.m_14036_(loudness, 0.3f, 1.2f)), voiceDensity());
    }

    /** Pulse for the local player's own voice. */
    public void ownVoicePulse(float loudness, boolean whisper) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        // The own voice is capped at radius 8 and loudness 1, below a remote speaker's caps. The
        // level, active and zero-strength checks happen in echoPulse.
        float radius = whisper ? 2.5f : Mth.m_14036_(3f + 5f * loudness, 3f, 8f);
        Vec3 mouth = p.m_146892_();
        echoPulse(mouth.f_82479_, mouth.f_82480_ - 0.25, mouth.f_82481_, radius, voiceStrength(Mth.m_14036_(loudness, 0.3f, 1f)), voiceDensity());
    }

    private void submit(ClientLevel level, Vec3 origin, float radius, int rays,
                        float now, float intensity, boolean passive) {
        EchoSettings s = EchoSettings.current;
        // (Re)anchor the recentered point buffers when the pulse strays far from
        // the anchor.
        if (!anchorSet || Math.abs(origin.f_82479_ - renderer.anchorX()) > 1024
                || Math.abs(origin.f_82480_ - renderer.anchorY()) > 1024
                || Math.abs(origin.f_82481_ - renderer.anchorZ()) > 1024) {
            renderer.resetAnchor(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            anchorSet = true;
        }
        Palette palette = new Palette(s.pointColor, s.materialTints, s.oreHighlight);
        scanner.submit(new PulseRequest(level, scanner.generation(), renderer.anchorId(),
                renderer.anchorX(), renderer.anchorY(), renderer.anchorZ(),
                origin.f_82479_, origin.f_82480_, origin.f_82481_, radius, rays, now,
                s.waveSpeed, intensity, passive, palette));
    }

    // ── render (AFTER_LEVEL stage) ────────────────────────────────

    public void captureMatrices(PoseStack levelPose, Matrix4f projection) {
        // Values are copied out of the event's pose stack, so later changes to that stack do not
        // affect the overlay pass.
        viewMatrix.set(levelPose.m_85850_().m_252922_());
        viewNormal.set(levelPose.m_85850_().m_252943_());
        projMatrix.set(projection);
        matricesValid = true;
    }

    public void renderFrame(Minecraft mc, Vec3 cam, float partialTick) {
        if (!matricesValid) return;
        // A frame without a fresh AFTER_SKY capture draws nothing, rather than reusing last
        // frame's matrices.
        matricesValid = false; // one pass per capture
        EchoSettings s = EchoSettings.current;

        // If init fails, the capture is still consumed and this frame is skipped.
        if (!renderer.ensureInit(s.maxPoints)) return;
        // Scan results that finished since the last frame are uploaded before entities and points
        // are drawn.
        renderer.uploadPending(scanner::poll);

        float now = EchoClock.now();
        entities.buildFrame(renderer, now, partialTick, cam);

        RenderTarget main = mc.m_91385_();
        main.m_83947_(false);

        // Colour is always cleared to opaque black. The world drawn earlier this frame is wiped
        // and only what follows is visible.
        RenderSystem.clearColor(0, 0, 0, 1);
        // Keep the world's depth only when entities should be occluded; otherwise
        // clear it too.
        boolean occlude = EchoSettings.occludeEntities();
        RenderSystem.clear(occlude ? GL11.GL_COLOR_BUFFER_BIT
                : GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);

        // The outline is drawn before the points, after the clear.
        if (s.showTargetOutline) renderTargetOutline(mc, cam);

        renderer.draw(projMatrix, viewMatrix, cam.f_82479_, cam.f_82480_, cam.f_82481_, now,
                s.fadeSeconds, s.pointSize, s.glow, s.entitiesMatchWorld, occlude);
    }

    /** Faint outline of the block you're aiming at. */
    private void renderTargetOutline(Minecraft mc, Vec3 cam) {
        // A miss can still arrive as a BlockHitResult, so the BLOCK type check is needed as well.
        if (!(mc.f_91077_ instanceof BlockHitResult bhr)
                || mc.f_91077_.m_6662_() != HitResult.Type.BLOCK || mc.f_91073_ == null) return;
        BlockPos pos = bhr.m_82425_();
        BlockState state = mc.f_91073_.m_8055_(pos);
        if (state.m_60795_()) return;
        VoxelShape shape = state.m_60651_(mc.f_91073_, pos, CollisionContext.m_82750_(mc.m_91288_()));
        if (shape.m_83281_()) return;

        // A fresh stack seeded with the captured matrices, because this pass runs outside the
        // world render's own stack.
        PoseStack ps = new PoseStack();
        ps.m_85850_().m_252922_().set(viewMatrix);
        ps.m_85850_().m_252943_().set(viewNormal);
        PoseStack.Pose pose = ps.m_85850_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110504_());
        // Shape edges are block-local; subtracting the camera position gives camera-relative
        // coordinates.
        double ox = pos.m_123341_() - cam.f_82479_, oy = pos.m_123342_() - cam.f_82480_, oz = pos.m_123343_() - cam.f_82481_;
        float[] c = new float[3];
        Palette.unpack(EchoSettings.current.pointColor, c);
        shape.m_83224_((x1, y1, z1, x2, y2, z2) -> {
            float dx = (float) (x2 - x1), dy = (float) (y2 - y1), dz = (float) (z2 - z1);
            float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
            // Degenerate edges are skipped so the normalisation below never divides by zero.
            if (len < 1.0e-6f) return;
            dx /= len;
            dy /= len;
            dz /= len;
            // Both ends carry the edge's unit direction as the normal, at 0.55 alpha.
            vc.m_252986_(pose.m_252922_(), (float) (x1 + ox), (float) (y1 + oy), (float) (z1 + oz))
                    .m_85950_(c[0], c[1], c[2], 0.55f).m_252939_(pose.m_252943_(), dx, dy, dz).m_5752_();
            vc.m_252986_(pose.m_252922_(), (float) (x2 + ox), (float) (y2 + oy), (float) (z2 + oz))
                    .m_85950_(c[0], c[1], c[2], 0.55f).m_252939_(pose.m_252943_(), dx, dy, dz).m_5752_();
        });
        // Flushed immediately so the outline is drawn now, before the point cloud.
        buffers.m_109912_(RenderType.m_110504_());
    }
}
