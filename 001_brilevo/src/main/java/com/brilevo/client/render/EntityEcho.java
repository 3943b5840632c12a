/*
 * Records when pulse waves reach nearby entities and turns revealed entities into coloured dots
 * each frame. revealAround adds reveal times per entity id, and buildFrame must run afterwards to
 * consume them. Each frame buildFrame drops dead or expired entries and renders each remaining
 * entity through the normal dispatcher into a ModelPointSampler while the static capturing flag is
 * set. If capture yields nothing, it falls back to dots on the hit box. Points go into growable
 * arrays (four floats and one packed colour each), which are rebuilt from zero every frame and
 * handed to the PointCloudRenderer.
 */
package com.brilevo.client.render;

import com.brilevo.BrilevoMod;
import com.brilevo.client.EchoSettings;
import com.brilevo.client.scan.Palette;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
 * Entity echoes. Each entity holds the few most recent reveal times ({@link Reveal}); a render is
 * driven by its <i>newest</i> still-active reveal, so a dot must be re-found roughly once per fade
 * window to stay on screen. Dots are sampled from the entity's current model each frame and carry
 * the reveal time as their birth time.
 */
public final class EntityEcho {

    /**
     * Caps on points written per frame in total and per entity.
     */
    private static final int MAX_TOTAL_POINTS = 120000;
    private static final int MAX_POINTS_PER_ENTITY = 3000;
    /**
     * Each entity keeps four reveal slots; a fifth reveal overwrites the oldest.
     */
    private static final int REVEALS_PER_ENTITY = 4;

    /**
     * Ring buffer of reveal slots. Unused slots have strength 0, and buildFrame ignores those.
     */
    private static final class Reveal {
        final float[] times = new float[REVEALS_PER_ENTITY];
        final float[] strength = new float[REVEALS_PER_ENTITY];
        int next;

        /**
         * True if any slot is at least as strong as s and newer than now-window; with now 10,
         * window 2 and a slot at 8.5 with strength 1, a pulse of strength 1 is covered.
         */
        boolean hasRecent(float now, float window, float s) {
            for (int i = 0; i < REVEALS_PER_ENTITY; i++) {
                if (strength[i] >= s && times[i] > now - window) return true;
            }
            return false;
        }

        void add(float time, float s) {
            times[next] = time;
            strength[next] = s;
            next = (next + 1) % REVEALS_PER_ENTITY;
        }
    }

    /**
     * Keyed by entity id; buildFrame removes entries whose entity is gone or whose reveals are all
     * over.
     */
    private final Int2ObjectMap<Reveal> reveals = new Int2ObjectOpenHashMap<>();
    private final ModelPointSampler sampler = new ModelPointSampler();
    private final PoseStack poseStack = new PoseStack();
    /**
     * Entity types already logged, so each type warns at most once across both warning paths.
     */
    private final Set<EntityType<?>> warnedTypes = new HashSet<>();

    /**
     * Four floats per point (x, y, z relative to the camera, and birth time) and one packed
     * colour; the initial capacity of 4096 points grows as needed.
     */
    private float[] data = new float[1024 * 16];
    private int[] colors = new int[1024 * 4];
    private int count;

    /** True only while the model renderer is being called for point capture. */
    public static boolean capturing;

    public void clear() {
        reveals.clear();
        count = 0;
    }

    /**
     * Rejects the viewer itself, removed entities, marker, cloud, display and interaction
     * entities, and living entities for which m_20145_ is true.
     */
    public static boolean isEchoable(Entity e, Entity self) {
        if (e == self || e.m_213877_()) return false;
        if (e instanceof Marker
                || e instanceof AreaEffectCloud
                || e instanceof Display
                || e instanceof Interaction) {
            return false;
        }
        if (e instanceof LivingEntity && e.m_20145_()) return false;
        return true;
    }

    /**
     * Marks entities in range as revealed by a pulse, timed by the wave's travel distance. With
     * {@code requireSight} only entities with a clear line from the origin are revealed; otherwise a
     * reveal is skipped if one at least as strong happened within half the fade window.
     */
    public void revealAround(ClientLevel level, Entity self, Vec3 origin, float radius,
                             float start, float speed, float strength, boolean requireSight) {
        // The level query uses a cube around the origin; the distance check then trims it to a
        // sphere, padded by half the box size (radius 16 with size 2 reaches a centre 17 away).
        AABB box = new AABB(origin, origin).m_82400_(radius);
        for (Entity e : level.m_6249_(self, box, ent -> isEchoable(ent, self))) {
            AABB bb = e.m_20191_();
            Vec3 center = bb.m_82399_();
            double dist = center.m_82554_(origin);
            if (dist > radius + bb.m_82309_() * 0.5) continue;
            if (requireSight && !canSee(level, self, origin, e, bb)) continue;
            // Arrival time is the pulse start plus the time for the wave to reach the box's near
            // side; start 5, distance 10, size 1 and speed 20 give 5 + 9.5/20 = 5.475.
            float t = start + (float) (Math.max(0.0, dist - bb.m_82309_() * 0.5) / speed);
            Reveal rv = reveals.computeIfAbsent(e.m_19879_(), k -> new Reveal());
            // Skip a reveal that a recent, equally strong one already covers.
            if (!requireSight && rv.hasRecent(start, EchoSettings.current.fadeSeconds * 0.5f, strength)) continue;
            rv.add(t, strength);
        }
    }

    private static boolean canSee(ClientLevel level, Entity self, Vec3 from, Entity e, AABB bb) {
        // Rays aim at the centre and at points 0.1 inside the top and bottom, so an entity half
        // behind a block can still be seen.
        Vec3[] targets = {
                bb.m_82399_(),
                new Vec3(bb.m_82399_().f_82479_, bb.f_82292_ - 0.10, bb.m_82399_().f_82481_),
                new Vec3(bb.m_82399_().f_82479_, bb.f_82289_ + 0.10, bb.m_82399_().f_82481_)
        };
        for (Vec3 t : targets) {
            HitResult r = level.m_45547_(new ClipContext(from, t, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, self));
            // Distances are squared, so the slack is 0.25 in squared units; for a target 4 blocks
            // away, a block hit at squared distance 15.75 (about 3.97) still counts as seen.
            if (r.m_6662_() == HitResult.Type.MISS || r.m_82450_().m_82557_(from) >= t.m_82557_(from) - 0.25) {
                return true;
            }
        }
        return false;
    }

    public void buildFrame(PointCloudRenderer renderer, float now, float partialTick, Vec3 cam) {
        // The disabled path still uploads zero points, which replaces the previous frame's dots.
        count = 0;
        EchoSettings s = EchoSettings.current;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || !s.showEntities) {
            renderer.uploadDynamic(data, colors, 0);
            return;
        }

        EntityRenderDispatcher dispatcher = mc.m_91290_();
        float fade = s.fadeSeconds;
        float density = 300f * s.pointDensity;
        float[] baseRgb = new float[3];
        Palette.unpack(s.entityColor, baseRgb);
        // Shadows and hit boxes are switched off during capture so they produce no points. The
        // finally block restores hit boxes to their previous state and shadows from the video
        // option.
        boolean shadows = mc.f_91066_.m_231818_().m_231551_();
        dispatcher.m_114468_(false);
        boolean hitboxes = dispatcher.m_114377_();
        dispatcher.m_114473_(false);

        capturing = true;
        try {
            ObjectIterator<Int2ObjectMap.Entry<Reveal>> iter = reveals.int2ObjectEntrySet().iterator();
            while (iter.hasNext()) {
                Int2ObjectMap.Entry<Reveal> entry = iter.next();
                Reveal rv = entry.getValue();

                // The newest reveal within the fade window drives the dots; a reveal still in the
                // future keeps a not-yet-reached entity from being dropped early.
                float birth = Float.NEGATIVE_INFINITY;
                float strength = 0f;
                boolean pending = false;
                // With fade 3, now 10 and slot times 6, 8.5, 9.2 and 11, the slot at 6 has
                // expired, the slot at 9.2 becomes the birth, and the slot at 11 sets pending.
                for (int i = 0; i < REVEALS_PER_ENTITY; i++) {
                    float t = rv.times[i];
                    if (rv.strength[i] <= 0f) continue;
                    if (t > now) pending = true;
                    else if (t > birth && now - t < fade) {
                        birth = t;
                        strength = rv.strength[i];
                    }
                }

                Entity e = level.m_6815_(entry.getIntKey());
                // Entries are kept while a reveal is still pending, so an entity the wave has not
                // reached yet is not lost.
                if (e == null || e.m_213877_() || (birth == Float.NEGATIVE_INFINITY && !pending)) {
                    iter.remove();
                    continue;
                }
                if (birth == Float.NEGATIVE_INFINITY) continue; // still in the future
                // Once the total cap is hit, the remaining entries are neither drawn nor pruned
                // this frame.
                if (count >= MAX_TOTAL_POINTS) break;
                emitEntity(dispatcher, e, partialTick, cam, birth, strength, density, baseRgb);
            }
        } finally {
            capturing = false;
            dispatcher.m_114468_(shadows);
            dispatcher.m_114473_(hitboxes);
        }
        renderer.uploadDynamic(data, colors, count);
    }

    private void emitEntity(EntityRenderDispatcher dispatcher, Entity e, float partialTick, Vec3 cam,
                            float birth, float strength, float density, float[] baseRgb) {
        // Interpolates between the previous and current position by partialTick and subtracts the
        // camera position, so points are camera-relative.
        double x = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_()) - cam.f_82479_;
        double y = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_()) - cam.f_82480_;
        double z = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_()) - cam.f_82481_;
        float yaw = Mth.m_14179_(partialTick, e.f_19859_, e.m_146908_());

        final float r, g, b;
        // Enemies use the base colour. Players are lerped 35% toward white and other living
        // entities 35% toward (1, 0.62, 0.35), so base 0.2 becomes 0.2 + 0.35*0.8 = 0.48.
        // Non-living entities get a fixed colour.
        if (e instanceof Enemy) {
            r = baseRgb[0]; g = baseRgb[1]; b = baseRgb[2];
        } else if (e instanceof Player) {
            r = Mth.m_14179_(0.35f, baseRgb[0], 1f); g = Mth.m_14179_(0.35f, baseRgb[1], 1f); b = Mth.m_14179_(0.35f, baseRgb[2], 1f);
        } else if (e instanceof LivingEntity) {
            r = Mth.m_14179_(0.35f, baseRgb[0], 1f); g = Mth.m_14179_(0.35f, baseRgb[1], 0.62f); b = Mth.m_14179_(0.35f, baseRgb[2], 0.35f);
        } else {
            r = 0.75f; g = 0.95f; b = 1f;
        }
        final float alpha = strength;

        int start = count;
        // The per-entity limit also shrinks to the room left under the total cap.
        int maxForThis = Math.min(MAX_POINTS_PER_ENTITY, MAX_TOTAL_POINTS - count);
        sampler.begin((px, py, pz, edge, h) -> {
            ensureCapacity(count + 1);
            int i = count * 4;
            data[i] = px; data[i + 1] = py; data[i + 2] = pz; data[i + 3] = birth;
            // The low byte of the sampler's hash varies brightness from 0.8 to 1.15. Edge points
            // also get a 1.4 opacity factor instead of 1.15.
            float k = 0.8f + 0.35f * ((h & 0xff) / 255f);
            // Points near an edge are brightened toward white and drawn more opaque.
            float w = edge < 0.06f ? 0.35f : 0f;
            colors[count] = Palette.pack(Mth.m_14179_(w, r, 1f), Mth.m_14179_(w, g, 1f), Mth.m_14179_(w, b, 1f),
                    alpha * k * (edge < 0.06f ? 1.4f : 1.15f));
            count++;
        }, density, maxForThis, e.m_19879_() * 31);

        poseStack.m_166856_();
        try {
            dispatcher.m_114384_(e, x, y, z, yaw, partialTick, poseStack, sampler,
                    net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
        } catch (Throwable t) {
            if (warnedTypes.add(e.m_6095_())) {
                BrilevoMod.LOGGER.warn("Brilevo: model capture failed for {}, using box silhouette", e.m_6095_(), t);
            }
            count = start;
        }
        if (count == start) {
            if (warnedTypes.add(e.m_6095_())) {
                BrilevoMod.LOGGER.warn("Brilevo: no model points captured for {} ({} primitives seen, types {})",
                        e.m_6095_(), sampler.primitives(), sampler.seenTypes());
            }
            emitBox(e, x, y, z, birth, r, g, b, alpha, density);
        }
    }

    /** Fallback silhouette: a dot surface on the hit box so an entity always shows up. */
    private void emitBox(Entity e, double x, double y, double z, float birth, float r, float g, float b, float alpha, float density) {
        AABB bb = e.m_20191_();
        double w = bb.m_82362_(), h = bb.m_82376_(), d = bb.m_82385_();
        // The dot count scales with surface area, clamped to 8..600; a 0.6×1.95×0.6 box gives
        // 2*2.7*300*0.5 = 810 at density 1, so it is clamped to 600.
        int pointCount = Mth.m_14045_((int) (2.0 * (w * h + w * d + h * d) * density * 0.5), 8, 600);
        int seed = e.m_19879_() * 977;
        for (int k = 0; k < pointCount; k++) {
            // A per-entity seed makes the dots stable from frame to frame. u and v come from
            // different bit ranges, and hash>>>3 picks the face: 0-1 are the x sides, 2-3 the z
            // sides, 4 the bottom and 5 the top. The height runs up from the entity's position.
            int hash = seed + k * 0x9E3779B1;
            float u = ((hash >>> 8) & 0xffff) / 65535f;
            float v = ((hash * 0x85EBCA77 >>> 16) & 0xffff) / 65535f;
            double px, py, pz;
            switch (Math.abs((hash >>> 3) % 6)) {
                case 0 -> { px = -w / 2; py = v * h; pz = (u - 0.5) * d; }
                case 1 -> { px = w / 2; py = v * h; pz = (u - 0.5) * d; }
                case 2 -> { px = (u - 0.5) * w; py = v * h; pz = -d / 2; }
                case 3 -> { px = (u - 0.5) * w; py = v * h; pz = d / 2; }
                case 4 -> { px = (u - 0.5) * w; py = 0; pz = (v - 0.5) * d; }
                default -> { px = (u - 0.5) * w; py = h; pz = (v - 0.5) * d; }
            }
            ensureCapacity(count + 1);
            int i = count * 4;
            data[i] = (float) (x + px); data[i + 1] = (float) (y + py); data[i + 2] = (float) (z + pz); data[i + 3] = birth;
            colors[count] = Palette.pack(r, g, b, alpha);
            count++;
        }
    }

    private void ensureCapacity(int needed) {
        if (needed <= colors.length) return;
        // At least doubles the capacity, so appending one point at a time costs amortised constant
        // time; data grows to four floats per slot.
        int cap = Math.max(needed, colors.length * 2);
        data = Arrays.copyOf(data, cap * 4);
        colors = Arrays.copyOf(colors, cap);
    }
}
