package com.brilevo.client.scan;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client-side exact voxel raycaster. Given a ray, it steps block-by-block (DDA
 * Amanatides-Woo) through the loaded world and returns the closest hit against
 * either a block's real shape or a fluid's surface height.
 *
 * <p>One {@link LevelChunk} reference is kept and refreshed only when the ray
 * crosses a chunk border; block states are read directly and tested against
 * their exact {@link VoxelShape}.</p>
 */
final class VoxelRaycaster {

    /**
     * Values stored in Hit.fluid; FLUID_NONE marks a hit on a block shape rather than on a fluid
     * surface.
     */
    static final int FLUID_NONE = 0;
    static final int FLUID_WATER = 1;
    static final int FLUID_LAVA = 2;

    /**
     * Reusable hit record. All vectors are stored in world space. {@code axis} is the
     * face normal axis (0=x,1=y,2=z) and {@code sign} its direction. The face
     * rectangle is stored in {@code [minU,maxU] x [minV,maxV]}.
     */
    static final class Hit {

        /**
         * Fields are overwritten in place and may be partly written even when cast returns false,
         * so read them only after a true result.
         */
        double t;
        double x, y, z;
        int axis;
        int sign;
        boolean fullCube;
        int fluid;          // FLUID_* if the hit was a fluid surface
        BlockState state;
        int bx, by, bz;
        // face rect, see setFaceBounds
        double minU, maxU, minV, maxV;
    }

    private final ClientLevel level;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    private final int minY;
    private final int maxY;

    private LevelChunk chunk;
    /**
     * Integer.MIN_VALUE cannot equal x >> 4 of any int coordinate (the lowest is -2^27), so the
     * first lookup always queries the level.
     */
    private int chunkX = Integer.MIN_VALUE;
    private int chunkZ = Integer.MIN_VALUE;

    /** When true, fluids are ignored. */
    boolean skipFluids;

    VoxelRaycaster(ClientLevel level) {
        this.level = level;
        this.minY = level.m_141937_();
        this.maxY = level.m_151558_();
    }

    /** Read the block state at a block position, or {@code null} if below the world or the chunk is unloaded. */
    private BlockState stateAt(int x, int y, int z) {
        // Below the world the ray ends. At or above maxY a non-null state comes back, so upward
        // rays keep walking until maxT or the step cap.
        if (y < this.minY) {
            return null;
        }
        if (y >= this.maxY) {
            return Blocks.f_50016_.m_49966_(); // treat the build limit as open sky
        }
        // An arithmetic shift floors negatives: x = -1 gives chunk -1, where division would give
        // 0.
        int cx = x >> 4;
        int cz = z >> 4;
        // The coordinates are stored before the null check, so an unloaded chunk is cached too.
        // Later reads in the same column return null without querying again.
        if (cx != this.chunkX || cz != this.chunkZ) {
            this.chunkX = cx;
            this.chunkZ = cz;
            this.chunk = this.level.m_7726_().m_7587_(cx, cz, ChunkStatus.f_62326_, false);
        }
        if (this.chunk == null) {
            return null;
        }
        return this.chunk.m_8055_(this.pos.m_122178_(x, y, z));
    }

    /**
     * Cast a ray. {@code dx/dy/dz} must be a unit vector.
     *
     * @param maxT length cap in blocks. The DDA bails early once it has walked
     *             this far.
     * @return true if something was hit at distance &lt;= maxT; the hit data is in {@code out}.
     */
    boolean cast(double ox, double oy, double oz,
                 double dx, double dy, double dz,
                 double maxT, Hit out) {
        // Floor rather than a cast: ox = -0.5 must land in block -1, not 0.
        int x = (int) Math.floor(ox);
        int y = (int) Math.floor(oy);
        int z = (int) Math.floor(oz);

        int stepX = dx > 0 ? 1 : (dx < 0 ? -1 : 0);
        int stepY = dy > 0 ? 1 : (dy < 0 ? -1 : 0);
        int stepZ = dz > 0 ? 1 : (dz < 0 ? -1 : 0);

        // Ray length needed to cross one whole block on that axis. An axis the ray does not move
        // along never wins the minimum.
        double tDeltaX = stepX != 0 ? Math.abs(1.0 / dx) : Double.POSITIVE_INFINITY;
        double tDeltaY = stepY != 0 ? Math.abs(1.0 / dy) : Double.POSITIVE_INFINITY;
        double tDeltaZ = stepZ != 0 ? Math.abs(1.0 / dz) : Double.POSITIVE_INFINITY;

        // Distance to the first boundary. Example: ox = 2.25 and dx = 0.5 give tDeltaX = 2 and
        // tMaxX = (3 - 2.25) * 2 = 1.5.
        double tMaxX = stepX > 0 ? (x + 1 - ox) * tDeltaX : (stepX < 0 ? (ox - x) * tDeltaX : Double.POSITIVE_INFINITY);
        double tMaxY = stepY > 0 ? (y + 1 - oy) * tDeltaY : (stepY < 0 ? (oy - y) * tDeltaY : Double.POSITIVE_INFINITY);
        double tMaxZ = stepZ > 0 ? (z + 1 - oz) * tDeltaZ : (stepZ < 0 ? (oz - z) * tDeltaZ : Double.POSITIVE_INFINITY);

        double tEntry = 0.0;
        int axis = -1;
        boolean first = true;

        // Walk blocks. Cap at 1024 steps to guarantee termination on pathological rays.
        for (int iter = 0; iter < 1024; iter++) {
            // Where the ray leaves the current block.
            double tExit = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));

            BlockState state = stateAt(x, y, z);
            if (state == null) {
                return false; // below the world or into unloaded territory
            }

            if (!state.m_60795_()) {
                // The normal points back toward the origin: moving toward +x enters through the -x
                // face. In the origin block axis is -1 and this value is never read.
                int sign = (axis == 0) ? -stepX : (axis == 1 ? -stepY : -stepZ);
                if (testVoxel(state, x, y, z, ox, oy, oz, dx, dy, dz,
                        tEntry, Math.min(tExit, maxT), axis, sign, first, out)) {
                    // A hit past maxT still ends the walk, because later blocks can only be
                    // farther. The clip segment is padded, so t can slightly exceed maxT.
                    return out.t <= maxT;
                }
            }

            first = false;

            // step to next block boundary
            if (tMaxX < tMaxY) {
                if (tMaxX < tMaxZ) {
                    x += stepX; tEntry = tMaxX; tMaxX += tDeltaX; axis = 0;
                } else {
                    z += stepZ; tEntry = tMaxZ; tMaxZ += tDeltaZ; axis = 2;
                }
            } else if (tMaxY < tMaxZ) {
                y += stepY; tEntry = tMaxY; tMaxY += tDeltaY; axis = 1;
            } else {
                z += stepZ; tEntry = tMaxZ; tMaxZ += tDeltaZ; axis = 2;
            }

            // Checked after stepping, so the block that contains maxT is still tested.
            if (tEntry > maxT) {
                return false;
            }
        }
        return false;
    }

    /**
     * Test one voxel for hits. Full cubes use the DDA entry face directly; other
     * shapes fall back to the {@link VoxelShape} clip for slabs / stairs / fences etc.
     * Also tests the fluid surface independently.
     */
    private boolean testVoxel(BlockState state, int x, int y, int z,
                              double ox, double oy, double oz,
                              double dx, double dy, double dz,
                              double tEntry, double tExit,
                              int axis, int sign, boolean first, Hit out) {
        // Smallest distance among the solid and fluid candidates. Infinity means nothing in this
        // block was hit.
        double bestT = Double.POSITIVE_INFINITY;

        // Reuse the mutable position for vanilla API calls.
        this.pos.m_122178_(x, y, z);

        VoxelShape shape = state.m_60808_(this.level, this.pos);
        // Identity comparison: only the shared full-block instance takes this branch. Any other
        // shape object, even a cube-shaped one, goes through the clip below.
        if (shape == Shapes.m_83144_()) {
            // Full cube: use entry axis as the face normal; skip the origin block,
            // which has no entry face (axis == -1).
            if (!first && axis >= 0) {
                // The entry boundary is the block face, so its t is already the hit distance.
                bestT = tEntry;
                out.axis = axis;
                out.sign = sign;
                out.fullCube = true;
                out.fluid = FLUID_NONE;
                setFaceBounds(out, 0.0, 1.0, 0.0, 1.0);
            }
        } else if (!shape.m_83281_()) {
            // Non-empty, non-full shape: defer to Minecraft's vanilla ray-shape intersection.
            // Small padding keeps thin shared-edge shapes from falling between voxels.
            double t0 = Math.max(tEntry - 1.0e-4, 0.0);
            double t1 = tExit + 1.0e-4;
            // t0 is clamped to 0 so the clip segment never starts behind the origin.
            Vec3 a = new Vec3(ox + dx * t0, oy + dy * t0, oz + dz * t0);
            Vec3 b = new Vec3(ox + dx * t1, oy + dy * t1, oz + dz * t1);
            BlockHitResult r = shape.m_83220_(a, b, this.pos);
            if (r != null && !(first && r.m_82436_())) {
                Vec3 l = r.m_82450_();
                // Distance from the origin along the ray.
                double t = (l.f_82479_ - ox) * dx + (l.f_82480_ - oy) * dy + (l.f_82481_ - oz) * dz;
                // Projecting onto the unit direction gives the distance. A negative value lies
                // behind the origin and is dropped.
                if (t >= 0.0) {
                    bestT = t;
                    Direction dir = r.m_82434_();
                    out.axis = dir.m_122434_().ordinal();
                    out.sign = dir.m_122421_().m_122540_();
                    out.fullCube = false;
                    out.fluid = FLUID_NONE;
                    // The rect comes from the shape's overall bounding box, so for shapes made of
                    // several boxes it covers all of them.
                    AABB bb = shape.m_83215_();
                    setFaceBounds(out, bb, out.axis);
                }
            }
        }

        // Fluid surface (independent of solid shape — water can overlap other blocks).
        if (!this.skipFluids) {
            FluidState fluid = state.m_60819_();
            if (!fluid.m_76178_()) {
                float h = fluid.m_76182_();
                BlockState aboveState = stateAt(x, y + 1, z);
                if (aboveState != null && aboveState.m_60819_().m_76152_().m_6212_(fluid.m_76152_())) {
                    h = 1.0F; // same fluid above: column continues, surface is a full block top
                }
                this.pos.m_122178_(x, y, z);
                // Tested against the whole ray from the origin, not just this block's segment.
                // Passing bestT lets rayBox overwrite axis and sign only when the surface is
                // closer than the solid hit.
                double t = rayBox(ox, oy, oz, dx, dy, dz, x, y, z, x + 1, y + h, z + 1, out, bestT);
                if (t >= 0.0 && t < bestT) {
                    bestT = t;
                    out.fullCube = false;
                    out.fluid = fluid.m_205070_(FluidTags.f_13132_) ? FLUID_LAVA : FLUID_WATER;
                    // face rect spans the 3x3 neighbourhood
                    setFaceBounds(out, -1.0, 2.0, -1.0, 2.0);
                }
            }
        }

        if (bestT == Double.POSITIVE_INFINITY) {
            return false;
        }
        out.t = bestT;
        out.x = ox + dx * bestT;
        out.y = oy + dy * bestT;
        out.z = oz + dz * bestT;
        out.state = state;
        out.bx = x;
        out.by = y;
        out.bz = z;
        return true;
    }

    /** Slab ray-AABB. Returns entry t (>= 0), writing the face axis to out if closer than best, or -1 if missed. */
    private static double rayBox(double ox, double oy, double oz, double dx, double dy, double dz,
                                 double x0, double y0, double z0, double x1, double y1, double z1,
                                 Hit out, double best) {
        // Slab test: tNear is the latest entry over the three axes and tFar the earliest exit. The
        // box is hit only while tNear <= tFar.
        double tNear = Double.NEGATIVE_INFINITY;
        double tFar = Double.POSITIVE_INFINITY;
        int nearAxis = -1;
        int nearSign = 0;

        double[] o = {ox, oy, oz};
        double[] d = {dx, dy, dz};
        double[] lo = {x0, y0, z0};
        double[] hi = {x1, y1, z1};

        for (int i = 0; i < 3; i++) {
            // A near-zero component never crosses that slab, so the origin must already lie
            // between its planes.
            if (Math.abs(d[i]) < 1.0e-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1.0;
            } else {
                double ta = (lo[i] - o[i]) / d[i];
                double tb = (hi[i] - o[i]) / d[i];
                // Moving toward +axis enters through the lo plane, normal -1. After a swap the ray
                // moves toward -axis and enters through hi, normal +1.
                int s = -1;
                if (ta > tb) { double tmp = ta; ta = tb; tb = tmp; s = 1; }
                if (ta > tNear) { tNear = ta; nearAxis = i; nearSign = s; }
                if (tb < tFar) tFar = tb;
                if (tNear > tFar) return -1.0;
            }
        }
        // A negative entry means the origin is inside the box or the box is behind it. Both count
        // as a miss, so a ray starting inside fluid does not report that block's surface.
        if (tNear < 0.0 || nearAxis < 0) return -1.0;
        if (tNear < best) {
            out.axis = nearAxis;
            out.sign = nearSign;
        }
        return tNear;
    }

    private static void setFaceBounds(Hit hit, double minU, double maxU, double minV, double maxV) {
        hit.minU = minU; hit.maxU = maxU; hit.minV = minV; hit.maxV = maxV;
    }

    /** Set a face rect from a block-local AABB. Layout depends on the face axis. */
    private static void setFaceBounds(Hit hit, AABB bb, int axis) {
        // bb is in [0, 1]^3 local coordinates (relative to the block's origin).
        switch (axis) {
            case 0 -> setFaceBounds(hit, bb.f_82289_, bb.f_82292_, bb.f_82290_, bb.f_82293_);   // minY..maxY x minZ..maxZ
            case 1 -> setFaceBounds(hit, bb.f_82288_, bb.f_82291_, bb.f_82290_, bb.f_82293_);   // minX..maxX x minZ..maxZ
            default -> setFaceBounds(hit, bb.f_82288_, bb.f_82291_, bb.f_82289_, bb.f_82292_);  // minX..maxX x minY..maxY
        }
    }

    /** True if the block is a full cube; unloaded or below-world positions count as full. */
    boolean isFullCube(int x, int y, int z) {
        BlockState s = stateAt(x, y, z);
        if (s == null) return true;
        if (s.m_60795_()) return false;
        return s.m_60808_(this.level, this.pos.m_122178_(x, y, z)) == Shapes.m_83144_();
    }

    boolean isFluidAt(double x, double y, double z) {
        // Floor so that negative coordinates map to the correct block, as in cast.
        BlockState s = stateAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        return s != null && !s.m_60819_().m_76178_();
    }
}
