package com.brilevo.client.scan;

import com.brilevo.BrilevoMod;

import java.util.SplittableRandom;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MagmaBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraftforge.common.Tags;

/**
 * Traces brilevo pulses and produces anchor-relative point batches (see PointBatch).
 * <p>
 * Each pulse casts rays spread over the sphere around its origin. Every hit emits a shaded
 * point, plus extra points scattered on the hit face, extra points on ore faces and short
 * lines along real block edges.
 * <p>
 * Runs on a single daemon thread; finished batches are collected with {@link #poll()}.
 */
public final class PulseScanner {

    /** Points per batch. */
    private static final int BATCH_POINTS = 8192;
    /** Tint index for ore hits. */
    private static final int TINT_ORE = 4;
    private static final int ORE_EXTRA_POINTS = 5;
    /**
     * This is about 2.39996 radians.
     */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

    /** Cap on points waiting to be polled; further batches are dropped. */
    private static final int MAX_PENDING_POINTS = 2_000_000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Brilevo-Scanner");
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });

    private final ConcurrentLinkedQueue<PointBatch> output = new ConcurrentLinkedQueue<>();
    private final AtomicInteger pendingPoints = new AtomicInteger();
    private final AtomicInteger queuedPulses = new AtomicInteger();
    private volatile int generation;

    /** Drop pending output and ignore any in-flight work. */
    public void invalidate() {
        // Requests carry the generation they were made in. Stale ones are skipped when they start,
        // or stop at the next 1024-ray check.
        generation++;
        PointBatch b;
        while ((b = output.poll()) != null) {
            pendingPoints.addAndGet(-b.count);
        }
    }

    public int generation() {
        return generation;
    }

    public int queuedPulses() {
        return queuedPulses.get();
    }

    /** Pop the next completed batch, or null. */
    public PointBatch poll() {
        PointBatch b = output.poll();
        if (b != null) {
            pendingPoints.addAndGet(-b.count);
        }
        return b;
    }

    public void submit(PulseRequest req) {
        // Passive pulses are dropped when the queue is already deep; other pulses always run.
        if (req.passive() && queuedPulses.get() > 6) return;
        queuedPulses.incrementAndGet();
        executor.execute(() -> {
            try {
                // A skipped request still passes through the finally block, so queuedPulses stays
                // balanced.
                if (req.generation() != generation) return;
                trace(req);
            } catch (Throwable t) {
                // Failures are only logged, and the counter is still decremented in the finally
                // block.
                BrilevoMod.LOGGER.debug("Brilevo pulse failed", t);
            } finally {
                queuedPulses.decrementAndGet();
            }
        });
    }

    public void shutdown() {
        // Queued pulses that never run are not decremented, so queuedPulses can stay above zero
        // afterwards.
        executor.shutdownNow();
    }

    private void trace(PulseRequest req) {
        long t0 = System.nanoTime();
        int pointsBefore = totalEmitted;
        int edgesBefore = edgeHits;
        traceRays(req);
        if (DEBUG && !req.passive()) {
            BrilevoMod.LOGGER.info("Brilevo pulse: {} rays, {} points ({} on edges), {} ms",
                    req.rays(), totalEmitted - pointsBefore, edgeHits - edgesBefore,
                    (System.nanoTime() - t0) / 1e6);
        }
    }

    static final boolean DEBUG = Boolean.getBoolean("brilevo.debug");
    private int totalEmitted;
    private int edgeHits;
    private VoxelRaycaster caster;

    private static final double EDGE = 0.07;
    private static final int EDGE_SOFT = 100;
    /** Along-edge spacing for the current hit (0 disables the edge line). */
    private double edgeLineSpacing;

    /**
     * Rays are spread over the sphere as Fibonacci points (a golden spiral), jittered and
     * randomly rotated. The random seed is derived from the pulse start time and ray count.
     */
    private void traceRays(PulseRequest req) {
        // Kept in a field for realEdge. It is only valid while this trace runs on the scanner
        // thread.
        VoxelRaycaster caster = this.caster = new VoxelRaycaster(req.level());
        VoxelRaycaster.Hit hit = new VoxelRaycaster.Hit();
        // The same start time and ray count always give the same ray pattern and jitter.
        SplittableRandom rnd = new SplittableRandom(
                Double.doubleToLongBits(req.startTime()) * 31L + req.rays());
        Palette palette = req.palette();
        double ox = req.originX(), oy = req.originY(), oz = req.originZ();
        caster.skipFluids = caster.isFluidAt(ox, oy, oz);

        float radius = req.radius();
        int rays = req.rays();
        // This is the angular spacing between rays in radians. For example, 4096 rays give
        // sqrt(4π/4096) ≈ 0.055, which is about 0.55 blocks apart at 10 blocks.
        double spacing = Math.sqrt(4.0 * Math.PI / rays);

        // Extra points scattered around each full-cube hit, and the distance below which
        // hits are thinned out.
        int splats = req.passive() ? 1 : 2;
        double nearDist = req.passive()
                ? Math.min(2.5, radius * 0.45)
                : 1.6;

        float[] rot = randomRotation(rnd);
        float[] c = new float[3];
        PointBatch batch = new PointBatch(req.anchorId(), BATCH_POINTS);
        for (int i = 0; i < rays; i++) {
            // Abort promptly when we got invalidated.
            if ((i & 0x3ff) == 0 && req.generation() != generation) return;

            // Fibonacci sphere, jittered within each cell, then spun by a random rotation so
            // the pattern isn't locked to fixed directions.
            double y = 1 - 2 * (i + rnd.nextDouble(0.15, 0.85)) / rays;
            // Rounding can push 1 - y² slightly below zero, which would make sqrt return NaN.
            double ring = Math.sqrt(Math.max(0, 1 - y * y));
            double theta = i * GOLDEN_ANGLE + rnd.nextDouble(-0.25, 0.25) * spacing;
            double lx = Math.cos(theta) * ring, lz = Math.sin(theta) * ring;
            double dx = rot[0] * lx + rot[1] * y + rot[2] * lz;
            double dy = rot[3] * lx + rot[4] * y + rot[5] * lz;
            double dz = rot[6] * lx + rot[7] * y + rot[8] * lz;
            double dlen = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The rotation is stored as floats, so the result is renormalised to a unit direction.
            dx /= dlen; dy /= dlen; dz /= dlen;

            if (!caster.cast(ox, oy, oz, dx, dy, dz, radius, hit)) continue;

            // Thin out very near hits with a keep chance growing quadratically with distance.
            if (hit.t < nearDist) {
                // For example, with nearDist 1.6 and t = 0.8, keep is 0.25.
                double keep = (hit.t * hit.t) / (nearDist * nearDist);
                if (rnd.nextDouble() > keep) continue;
            }

            float tn = (float) (hit.t / radius);
            // Points are timed to appear when the wavefront reaches them.
            float birth = req.startTime() + (float) (hit.t / req.waveSpeed());
            float facing = (float) Math.abs(hit.axis == 0 ? dx : hit.axis == 1 ? dy : dz);
            // Head-on faces give up to 1.0 and grazing faces 0.45, scaled down to 75% at full
            // radius.
            float shade = (0.45f + 0.55f * facing) * (1f - 0.25f * tn);
            boolean ore = palette.oreHighlight && hit.fullCube && hit.fluid == VoxelRaycaster.FLUID_NONE
                    && hit.state.m_204336_(Tags.Blocks.ORES);
            int tint = ore ? TINT_ORE : (palette.materialTints ? tintOf(hit) : 0);

            // The line length matches the local ray footprint, capped at one block. For example,
            // at t = 10 with spacing 0.055, the length is min(1, 10 * 0.055 * 1.6) ≈ 0.88.
            edgeLineSpacing = Math.min(1.0, hit.t * spacing * 1.6);
            // The primary point lands exactly where the ray hit.
            batch = emit(req, batch, palette, rnd, hit.x, hit.y, hit.z, hit, tn, shade, tint, birth, c);
            // Reset so that ore and scatter points never draw edge lines; only the primary point
            // can.
            edgeLineSpacing = 0;

            if (ore) {
                // Ores get extra points scattered across the hit face.
                for (int k = 0; k < ORE_EXTRA_POINTS; k++) {
                    // The 0.06 margin keeps ore points just inside the face.
                    double u = rnd.nextDouble(0.06, 0.94), v = rnd.nextDouble(0.06, 0.94);
                    double px = hit.x, py = hit.y, pz = hit.z;
                    switch (hit.axis) {
                        case 0 -> { py = hit.by + u; pz = hit.bz + v; }
                        case 1 -> { px = hit.bx + u; pz = hit.bz + v; }
                        default -> { px = hit.bx + u; py = hit.by + v; }
                    }
                    // Each scattered point uses its own distance for timing and gradient instead
                    // of hit.t.
                    double edx = px - ox, edy = py - oy, edz = pz - oz;
                    double ed = Math.sqrt(edx * edx + edy * edy + edz * edz);
                    float ebirth = req.startTime() + (float) (ed / req.waveSpeed());
                    batch = emit(req, batch, palette, rnd, px, py, pz, hit,
                            (float) (ed / radius), shade, tint, ebirth, c);
                }
            }

            // Number of extra points depends on hit distance: none for very near hits.
            int hitSplats = hit.t > 3.5 ? splats : hit.t > 1.8 ? Math.min(1, splats) : 0;
            if (hit.fullCube && hitSplats > 0) {
                // The scatter footprint grows with hit distance (the ray spacing at that range).
                double spread = Math.min(0.9, hit.t * spacing);
                for (int s = 0; s < hitSplats; s++) {
                    double du = rnd.nextDouble(-0.5, 0.5) * spread;
                    double dv = rnd.nextDouble(-0.5, 0.5) * spread;
                    double px = hit.x, py = hit.y, pz = hit.z;
                    switch (hit.axis) {
                        // clampIn keeps the jittered point on the hit block's face.
                        case 0 -> { py = clampIn(py + du, hit.by); pz = clampIn(pz + dv, hit.bz); }
                        case 1 -> { px = clampIn(px + du, hit.bx); pz = clampIn(pz + dv, hit.bz); }
                        default -> { px = clampIn(px + du, hit.bx); py = clampIn(py + dv, hit.by); }
                    }
                    double pdx = px - ox, pdy = py - oy, pdz = pz - oz;
                    double pd = Math.sqrt(pdx * pdx + pdy * pdy + pdz * pdz);
                    float pbirth = req.startTime() + (float) (pd / req.waveSpeed());
                    batch = emit(req, batch, palette, rnd, px, py, pz, hit,
                            (float) (pd / radius), shade, tint, pbirth, c);
                }
            }
        }
        flush(batch);
    }

    /**
     * Emit one point — plus, if it landed on a real block edge, a short line of points along
     * that edge at the local point spacing.
     */
    private PointBatch emit(PulseRequest req, PointBatch batch, Palette palette, SplittableRandom rnd,
                            double px, double py, double pz, VoxelRaycaster.Hit hit,
                            float tn, float shade, int tint, float birth, float[] c) {
        palette.gradient(tn, c);
        switch (tint) {                                     // blend toward the material tint colour
            case 1 -> Palette.mix(c, 0.22f, 0.42f, 1f, 0.55f);
            case 2 -> Palette.mix(c, 1f, 0.48f, 0.12f, 0.85f);
            case 3 -> Palette.mix(c, 0.35f, 1f, 0.55f, 0.3f);
            case TINT_ORE -> Palette.mix(c, 1f, 0.86f, 0.55f, 0.35f);
            default -> {
            }
        }
        float bright = shade * (float) rnd.nextDouble(0.78, 1.12);
        if (tint == TINT_ORE) bright *= 1.2f;                // ores read brighter than ordinary stone
        // Fluid hits never get edge treatment.
        int edge = hit.fluid == VoxelRaycaster.FLUID_NONE ? edgeOf(px, py, pz, hit) : 0;
        if (edge != 0) {
            edgeHits++;
            Palette.mix(c, 1f, 1f, 1f, 0.6f);              // edges are whitened and brightened
            // Edge points are never dimmer than 0.9 before intensity is applied.
            bright = Math.max(bright * 1.6f, 0.9f);
        } else {
            bright *= 0.85f;
        }
        float alpha = bright * req.intensity();

        float ax = (float) (px - req.anchorX());
        float ay = (float) (py - req.anchorY());
        float az = (float) (pz - req.anchorZ());
        int rgba = Palette.pack(c[0], c[1], c[2], alpha);

        batch = put(req, batch, ax, ay, az, birth, rgba);

        // EDGE_SOFT points get no line, so lines only ever follow full-cube grid edges.
        if (edge != 0 && edge != EDGE_SOFT && edgeLineSpacing > 0) {
            // Snap the tangent coordinate onto the edge and jitter the point along the edge line.
            int tAxis = edge > 0 ? edge - 1 : -edge - 1;
            boolean high = edge > 0;
            // Axes are numbered 0, 1 and 2, so 3 minus the face axis minus the tangent axis is the
            // remaining axis, which runs along the edge. For example, face axis 0 with tangent
            // axis 1 gives a line along z (2).
            int lineAxis = 3 - hit.axis - tAxis;
            for (int k = 0; k < 3; k++) {
                double nx = px, ny = py, nz = pz;
                double v = high ? 1.0 : 0.0;
                double along = rnd.nextDouble(-0.5, 0.5) * edgeLineSpacing;
                switch (tAxis) {
                    case 0 -> nx = hit.bx + v;
                    case 1 -> ny = hit.by + v;
                    default -> nz = hit.bz + v;
                }
                switch (lineAxis) {
                    case 0 -> nx = clampIn(nx + along, hit.bx);
                    case 1 -> ny = clampIn(ny + along, hit.by);
                    default -> nz = clampIn(nz + along, hit.bz);
                }
                batch = put(req, batch, (float) (nx - req.anchorX()), (float) (ny - req.anchorY()),
                        (float) (nz - req.anchorZ()), birth, rgba);
            }
        }
        return batch;
    }

    /**
     * totalEmitted counts points even when flush later drops the batch.
     */
    private PointBatch put(PulseRequest req, PointBatch batch, float x, float y, float z, float birth, int rgba) {
        batch.add(x, y, z, birth, rgba);
        totalEmitted++;

        // A full batch is handed off and replaced, so every caller must keep using the returned
        // batch.
        if (batch.isFull()) {
            flush(batch);
            batch = new PointBatch(req.anchorId(), BATCH_POINTS);
        }
        return batch;
    }

    /**
     * Which edge of the hit face the point lies on: +(axis + 1) for the high side of a tangent
     * axis, -(axis + 1) for the low side, EDGE_SOFT for points near the outline of a
     * non-full-cube shape, 0 for none.
     */
    private int edgeOf(double px, double py, double pz, VoxelRaycaster.Hit hit) {
        double u, v;
        int ua, va;
        switch (hit.axis) {
            case 0 -> { u = py - hit.by; v = pz - hit.bz; ua = 1; va = 2; }
            case 1 -> { u = px - hit.bx; v = pz - hit.bz; ua = 0; va = 2; }
            default -> { u = px - hit.bx; v = py - hit.by; ua = 0; va = 1; }
        }
        if (!hit.fullCube) {
            // Non-full shapes use the hit face bounds instead of the block grid.
            double d = Math.min(Math.min(u - hit.minU, hit.maxU - u),
                    Math.min(v - hit.minV, hit.maxV - v));
            // d is the distance to the nearest border of the hit face bounds.
            return d < EDGE ? EDGE_SOFT : 0;
        }
        // The checks run in a fixed order, so at a corner the first matching border wins.
        if (u < EDGE && realEdge(hit, ua, -1)) return -(ua + 1);
        if (u > 1 - EDGE && realEdge(hit, ua, 1)) return ua + 1;
        if (v < EDGE && realEdge(hit, va, -1)) return -(va + 1);
        if (v > 1 - EDGE && realEdge(hit, va, 1)) return va + 1;
        return 0;
    }

    /**
     * A full-cube face border is a real edge if the neighbour across it is not a full cube,
     * or if the cell beyond that neighbour on the hit side is a full cube (an inner corner).
     */
    private boolean realEdge(VoxelRaycaster.Hit hit, int tangentAxis, int dir) {
        int x = hit.bx, y = hit.by, z = hit.bz;
        switch (tangentAxis) {
            case 0 -> x += dir;
            case 1 -> y += dir;
            default -> z += dir;
        }
        // A non-full neighbour along the tangent exposes the border.
        if (!caster.isFullCube(x, y, z)) return true;
        switch (hit.axis) {
            case 0 -> x += hit.sign;
            case 1 -> y += hit.sign;
            default -> z += hit.sign;
        }
        // A full cube diagonally beyond the neighbour on the hit side forms an inner corner.
        return caster.isFullCube(x, y, z);
    }

    private void flush(PointBatch batch) {
        if (batch.count == 0) return;
        // Only this thread adds, and poll and invalidate only subtract, so pending can exceed the
        // cap by at most one batch (8192 points).
        if (pendingPoints.get() > MAX_PENDING_POINTS) return;   // too many points pending; drop
        pendingPoints.addAndGet(batch.count);
        output.add(batch);
    }

    private static double clampIn(double v, int block) {
        // For example, block 5 clamps to [5.01, 5.99], which keeps points off the exact grid
        // boundary.
        return Math.max(block + 0.01, Math.min(block + 0.99, v));
    }

    /** Material kind of a hit: 0 solid, 1 water, 2 lava/hot, 3 foliage. */
    private static int tintOf(VoxelRaycaster.Hit hit) {
        if (hit.fluid == VoxelRaycaster.FLUID_WATER) return 1;
        if (hit.fluid == VoxelRaycaster.FLUID_LAVA) return 2;
        Block b = hit.state.m_60734_();
        if (b instanceof BaseFireBlock || b instanceof MagmaBlock) return 2;
        if (b instanceof LeavesBlock || b instanceof BushBlock || b instanceof VineBlock) return 3;
        return 0;
    }

    /** Uniformly random rotation as a row-major 3x3 (random unit quaternion -> matrix). */
    private static float[] randomRotation(SplittableRandom rnd) {
        double u1 = rnd.nextDouble();
        double u2 = rnd.nextDouble() * 2 * Math.PI;
        double u3 = rnd.nextDouble() * 2 * Math.PI;
        // a² + b² = 1, so the quaternion is always unit length.
        double a = Math.sqrt(1 - u1);
        double b = Math.sqrt(u1);
        double qx = a * Math.sin(u2), qy = a * Math.cos(u2);
        double qz = b * Math.sin(u3), qw = b * Math.cos(u3);
        return new float[]{
                (float) (1 - 2 * (qy * qy + qz * qz)), (float) (2 * (qx * qy - qz * qw)), (float) (2 * (qx * qz + qy * qw)),
                (float) (2 * (qx * qy + qz * qw)), (float) (1 - 2 * (qx * qx + qz * qz)), (float) (2 * (qy * qz - qx * qw)),
                (float) (2 * (qx * qz - qy * qw)), (float) (2 * (qy * qz + qx * qw)), (float) (1 - 2 * (qx * qx + qy * qy))
        };
    }
}
