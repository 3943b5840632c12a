/*
 * Turns timed reveals into camera-relative, per-frame points for the dynamic list of
 * PointCloudRenderer. revealAround and revealOne write reveal times into each entity's ring. Each
 * buildFrame then picks, per tracked entity, the newest reveal that has arrived and not yet faded.
 * It renders that entity through the dispatcher into the sampler, whose callback appends points to
 * data and colors. When no model points come back, a hitbox-surface fallback is used instead. The
 * arrays are reused across frames, count restarts at zero each frame, and entries are dropped once
 * their entity is gone or has no pending or showing reveal.
 */
package com.brilevo.client.render;

import com.brilevo.BrilevoMod;
import com.brilevo.client.EchoSettings;
import com.brilevo.client.scan.Palette;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a small ring of timed reveals per entity (up to 4, oldest overwritten)
 * and, while a reveal is showing, samples each entity's rendered model every
 * frame into camera-relative points. Marker, area-effect-cloud, display and
 * interaction entities are excluded, as are invisible living entities.
 */
public final class EntityEcho {
    /**
     * Checked before each entity, and also used to shrink each entity's own limit so model
     * sampling stays within it.
     */
    private static final int MAX_TOTAL_POINTS = 120_000;
    private static final int MAX_POINTS_PER_ENTITY = 3_000;
    /** How many reveals each entity keeps (oldest overwritten). */
    private static final int REVEALS_PER_ENTITY = 4;

    /**
     * Slots start at zero strength, and buildFrame treats any slot with strength at or below zero
     * as unused.
     */
    private static final class Reveal {
        final float[] times = new float[REVEALS_PER_ENTITY];
        final float[] strength = new float[REVEALS_PER_ENTITY];
        int next;

        /**
         * Times later than now also match, so a reveal whose wavefront is still travelling blocks
         * a duplicate; with now 10 and window 1 a time of 9.5 matches but 9.0 does not.
         */
        boolean hasRecent(float now, float window, float minStrength) {
            for (int i = 0; i < REVEALS_PER_ENTITY; i++) {
                if (strength[i] >= minStrength && times[i] > now - window) return true;
            }
            return false;
        }

        /**
         * next wraps modulo the ring size, so a fifth add overwrites the slot written by the
         * first.
         */
        void add(float time, float strengthValue) {
            times[next] = time;
            strength[next] = strengthValue;
            next = (next + 1) % REVEALS_PER_ENTITY;
        }
    }

    /** per-entity reveal history, keyed by entity id. */
    private final Int2ObjectMap<Reveal> reveals = new Int2ObjectOpenHashMap<>();

    private final ModelPointSampler sampler = new ModelPointSampler();
    private final PoseStack poseStack = new PoseStack();
    /**
     * Shared by the capture-failure and empty-capture warnings, so each entity type is logged at
     * most once by either path.
     */
    private final Set<EntityType<?>> warnedTypes = new HashSet<>();

    /**
     * Four floats per point (x, y, z, birth) against one packed color per point; ensureCapacity
     * keeps data at four times the length of colors.
     */
    private float[] data = new float[16384];
    private int[] colors = new int[4096];
    private int count;

    /** Per-type peak point counts (diagnostics). */
    public static boolean statsEnabled;
    /**
     * merge with Math::max keeps, per key, the largest point count any single entity produced.
     */
    public final Map<String, Integer> stats = new TreeMap<>();

    /** True while entity models are being sampled. */
    public static boolean capturing;

    public EntityEcho() {
    }

    /**
     * The arrays keep their grown size; only the count and reveal history reset.
     */
    public void clear() {
        reveals.clear();
        count = 0;
    }

    public static boolean isEchoable(Entity entity, Entity self) {
        if (entity == self || entity.m_213877_()) return false;
        if (entity instanceof Marker || entity instanceof AreaEffectCloud
                || entity instanceof Display || entity instanceof Interaction) return false;
        if (entity instanceof LivingEntity living && living.m_20145_()) return false;
        return true;
    }

    /* ------------------------------------------------------------------ */
    /* Reveals                                                            */
    /* ------------------------------------------------------------------ */

    /**
     * Records a reveal for every entity currently inside {@code radius} of
     * {@code origin}. {@code requireSight} controls whether an occlusion check is
     * performed.
     */
    public void revealAround(ClientLevel level, Entity self, Vec3 origin, float radius,
                             float start, float speed, float strength, boolean requireSight) {
        // The query box is a cube around origin; the distance test below trims it to a radius
        // measured from each entity's box centre.
        AABB box = new AABB(origin, origin).m_82400_(radius);
        for (Entity entity : level.m_6249_(self, box, ent -> isEchoable(ent, self))) {
            AABB bb = entity.m_20191_();
            Vec3 center = bb.m_82399_();
            double dist = center.m_82554_(origin);
            // Half the entity height is allowed as slack: with radius 10 and height 2, a centre up
            // to 11 away is accepted.
            if (dist > radius + bb.m_82376_() * 0.5) continue;
            if (requireSight && !canSee(level, self, origin, entity, bb)) continue;
            // Arrival time of a wave leaving origin at start: start 5, speed 20, distance 21,
            // height 2 gives 5 + (21 - 1) / 20 = 6; the max clamps entities at the origin to
            // start.
            float t = start + (float) (Math.max(0.0, dist - bb.m_82376_() * 0.5) / speed);
            Reveal reveal = reveals.computeIfAbsent(entity.m_19879_(), k -> new Reveal());
            // without a sight check, skip entities already revealed at least this strongly recently
            if (!requireSight && reveal.hasRecent(start, EchoSettings.current.fadeSeconds * 0.5f, strength)) continue;
            reveal.add(t, strength);
        }
    }

    public void revealOne(Entity e, float time, float strength) {
        reveals.computeIfAbsent(e.m_19879_(), k -> new Reveal()).add(time, strength);
    }

    /**
     * A ray counts as clear if it misses, or if its hit lies about as far from the origin as the
     * target, with a 0.25 tolerance.
     */
    private static boolean canSee(ClientLevel level, Entity self, Vec3 from, Entity e, AABB bb) {
        // Check center, then top, then bottom — any clear line counts.
        Vec3[] targets = {
                bb.m_82399_(),
                new Vec3(bb.m_82399_().f_82479_, bb.f_82292_ - 0.1, bb.m_82399_().f_82481_),
                new Vec3(bb.m_82399_().f_82479_, bb.f_82289_ + 0.1, bb.m_82399_().f_82481_)
        };
        for (Vec3 target : targets) {
            HitResult hit = level.m_45547_(new ClipContext(from, target,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
            if (hit.m_6662_() == HitResult.Type.MISS
                    || hit.m_82450_().m_82557_(from) >= target.m_82557_(from) - 0.25) {
                return true;
            }
        }
        return false;
    }

    /* ------------------------------------------------------------------ */
    /* Per-frame build                                                     */
    /* ------------------------------------------------------------------ */

    public void buildFrame(PointCloudRenderer renderer, float now, float partialTick, Vec3 cam) {
        // Resetting here means an early return uploads zero points, which clears the renderer's
        // dynamic count.
        count = 0;
        EchoSettings settings = EchoSettings.current;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || !settings.showEntities) {
            renderer.uploadDynamic(data, colors, 0);
            return;
        }

        EntityRenderDispatcher dispatcher = mc.m_91290_();
        float fade = settings.fadeSeconds;
        // The base density; in world-palette mode emitEntity replaces it with a distance-based
        // value.
        float density = 300f * settings.pointDensity;
        float[] base = new float[3];
        Palette.unpack(settings.entityColor, base);
        // optional mode: shade entity points by the world palette
        Palette worldPalette = settings.entitiesMatchWorld
                ? new Palette(settings.pointColor, false) : null;

        // Disable shadows while sampling.
        boolean shadows = mc.f_91066_.m_231818_().m_231551_();
        // The saved shadow option and hitbox flag are restored in the finally block, so a sampling
        // exception still leaves the dispatcher as it was.
        dispatcher.m_114468_(false);
        boolean hitboxes = dispatcher.m_114377_();
        dispatcher.m_114473_(false); // never sample the debug hitbox
        capturing = true;

        try {
            var iterator = reveals.int2ObjectEntrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                Reveal reveal = entry.getValue();
                // newest pulse that is already showing (age inside fade)
                float birth = Float.NEGATIVE_INFINITY;
                float strength = 0f;
                boolean pending = false;
                // With now 10 and fade 3, slots at 6, 8.5 and 12 give: 12 pending, 8.5 chosen (age
                // 1.5), 6 skipped (age 4).
                for (int i = 0; i < REVEALS_PER_ENTITY; i++) {
                    float t = reveal.times[i];
                    if (reveal.strength[i] <= 0f) continue;
                    if (t > now) { pending = true; continue; } // travelling wavefront
                    if (t > birth && now - t < fade) {
                        birth = t;
                        strength = reveal.strength[i];
                    }
                }
                Entity entity = level.m_6815_(entry.getIntKey());
                // Entries whose entity is missing or removed are dropped, and so are entries with
                // nothing showing or pending.
                if (entity == null || entity.m_213877_() || (birth == Float.NEGATIVE_INFINITY && !pending)) {
                    if (entity != null && !entity.m_213877_() && pending) continue; // wavefront not here yet
                    iterator.remove();
                    continue;
                }
                if (birth == Float.NEGATIVE_INFINITY) continue; // waiting for a wavefront
                // Entries not reached after the cap keep their reveals and are tried again next
                // frame.
                if (count >= MAX_TOTAL_POINTS) break;

                emitEntity(dispatcher, entity, partialTick, cam, birth, strength,
                        density, base, worldPalette, settings);
            }
        } finally {
            capturing = false;
            dispatcher.m_114468_(shadows);
            dispatcher.m_114473_(hitboxes);
        }

        // Only the first count points are copied to the dynamic buffer.
        renderer.uploadDynamic(data, colors, count);
    }

    private void emitEntity(EntityRenderDispatcher dispatcher, Entity e, float partialTick,
                            Vec3 cam, float birth, float strength, float density,
                            float[] base, Palette worldPalette, EchoSettings s) {
        // Blends the previous and current coordinate by partialTick, then subtracts the camera,
        // giving the camera-relative origin the dispatcher renders at.
        double x = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_()) - cam.f_82479_;
        double y = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_()) - cam.f_82480_;
        double z = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_()) - cam.f_82481_;
        float yaw = Mth.m_14179_(partialTick, e.f_19859_, e.m_146908_());

        float r, g, b, brightness = 1.15f;
        if (worldPalette != null) {
            // Distance from the camera in blocks; divided by scanRadius it picks the palette
            // position.
            float dist = (float) Math.sqrt(x * x + y * y + z * z);
            float[] c = new float[3];
            worldPalette.gradient(dist / s.scanRadius, c);
            r = c[0]; g = c[1]; b = c[2];
            // one tone across the whole entity, taken from the palette at its distance
            brightness = 0.72f;
            // distance-dependent density, clamped to the user's setting
            float rays = 32000f * s.pointDensity;
            // With pointDensity 1 and distance 10: 32000 / 1256.64 × 2.2 ≈ 56, inside the clamp;
            // at distance 2 it reaches about 1400 and is clamped to 300.
            density = Mth.m_14036_(rays / (12.566371f * Math.max(dist * dist, 1f)) * 2.2f,
                    25f, 300f * s.pointDensity);
        } else if (e instanceof Enemy) {
            r = base[0]; g = base[1]; b = base[2];
        } else if (e instanceof Player) {
            // players: base color lifted toward white
            r = Mth.m_14179_(0.35f, base[0], 1f); g = Mth.m_14179_(0.35f, base[1], 1f); b = Mth.m_14179_(0.35f, base[2], 1f);
        } else if (e instanceof LivingEntity) {
            // other living entities: warm tint
            r = Mth.m_14179_(0.35f, base[0], 1f); g = Mth.m_14179_(0.35f, base[1], 0.62f); b = Mth.m_14179_(0.35f, base[2], 0.35f);
        } else {
            r = 0.75f; g = 0.95f; b = 1f;
        }
        // Strength 1 gives 1.15 normally and 0.72 in world-palette mode.
        float alpha = strength * brightness;

        // Remembered so a failed render can rewind count and discard its partial points.
        final int start = count;
        // With 118,500 points already written this gives min(3000, 1500) = 1500.
        int maxForThis = Math.min(MAX_POINTS_PER_ENTITY, MAX_TOTAL_POINTS - count);
        sampler.begin((px, py, pz, edge, hash) -> {
            ensureCapacity(count + 1);
            int idx = count * 4;
            data[idx] = px;
            data[idx + 1] = py;
            data[idx + 2] = pz;
            // Each point carries the reveal time it belongs to, so all of an entity's points share
            // one birth and fade together.
            data[idx + 3] = birth;
            // subtle seeded shading + edge highlight to read as a surface, not noise
            float shade = 0.8f + 0.35f * ((hash & 0xFF) / 255f);
            // Points with edge below 0.06 are drawn as outline, with alpha raised by a further
            // 1.25.
            float edgeBoost = edge < 0.06f ? 0.35f : 0f; // outline rendered white-ish
            colors[count] = Palette.pack(
                    Mth.m_14179_(edgeBoost, r, 1f),
                    Mth.m_14179_(edgeBoost, g, 1f),
                    Mth.m_14179_(edgeBoost, b, 1f),
                    alpha * shade * (edge < 0.06f ? 1.25f : 1f));
            count++;
        }, density, maxForThis, e.m_19879_() * 31);

        poseStack.m_166856_();
        try {
            dispatcher.m_114384_(e, x, y, z, yaw, partialTick, poseStack, sampler,
                    net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
        } catch (Throwable t) {
            // Never let one bad entity model take down the frame — log once per type.
            if (warnedTypes.add(e.m_6095_())) {
                BrilevoMod.LOGGER.warn("Brilevo: model capture failed for {}, using box silhouette",
                        e.m_6095_(), t);
            }
            count = start; // drop any partial points from the failed render
        }
        // Recorded after any rewind, so a failed capture counts as zero points.
        if (statsEnabled) stats.merge(e.m_6095_().m_147048_(), count - start, Math::max);

        // The fallback runs when model capture yields nothing, whether from an exception or an
        // empty render.
        if (count == start) {
            if (warnedTypes.add(e.m_6095_())) {
                BrilevoMod.LOGGER.warn("Brilevo: no model points captured for {} ({} primitives seen, types {})",
                        e.m_6095_(), sampler.primitives(), sampler.seenTypes());
            }
            emitBox(e, x, y, z, birth, r, g, b, alpha, density);
        }
    }

    /** Fallback silhouette: seeded sampling of the entity's hitbox faces. */
    private void emitBox(Entity e, double x, double y, double z, float birth,
                         float r, float g, float b, float a, float density) {
        AABB bb = e.m_20191_();
        double w = bb.m_82362_(), h = bb.m_82376_(), d = bb.m_82385_();
        // Surface area times half the density, clamped to 8..600 points; a 0.6 × 1.8 × 0.6 box at
        // density 300 gives 5.04 × 150 = 756, clamped to 600.
        int n = Mth.m_14045_((int) (2.0 * (w * h + w * d + h * d) * density * 0.5), 8, 600);
        int seed = e.m_19879_() * 977;
        for (int p = 0; p < n; p++) {
            // A per-point hash from the entity seed; u comes from 16 middle bits and v from the
            // top 16 bits of a second product, both in 0..1.
            int hash = seed + p * 0x9E3779B1;
            float u = ((hash >>> 8) & 0xFFFF) / 65535f;
            float v = ((hash * 0x85EBCA77) >>> 16) / 65535f;
            // pick a face, then a point on it
            int face = (hash >>> 3) % 6;
            double px, py, pz;
            switch (Math.abs(face)) {
                case 0 -> { px = -w / 2; py = v * h; pz = (u - 0.5) * d; }
                case 1 -> { px = w / 2;  py = v * h; pz = (u - 0.5) * d; }
                case 2 -> { px = (u - 0.5) * w; py = v * h; pz = -d / 2; }
                case 3 -> { px = (u - 0.5) * w; py = v * h; pz = d / 2; }
                case 4 -> { px = (u - 0.5) * w; py = 0; pz = (v - 0.5) * d; }
                default -> { px = (u - 0.5) * w; py = h; pz = (v - 0.5) * d; }
            }
            ensureCapacity(count + 1);
            int idx = count * 4;
            data[idx] = (float) (x + px);
            data[idx + 1] = (float) (y + py);
            data[idx + 2] = (float) (z + pz);
            data[idx + 3] = birth;
            colors[count] = Palette.pack(r, g, b, a);
            count++;
        }
    }

    /**
     * Grows to at least double: needing 4097 points with 4096 slots yields 8192 colors and 32768
     * floats.
     */
    private void ensureCapacity(int needed) {
        if (needed <= colors.length) return;
        int newPoints = Math.max(needed, colors.length * 2);
        data = Arrays.copyOf(data, newPoints * 4);
        colors = Arrays.copyOf(colors, newPoints);
    }
}
