// Stand-in (the game host is not available here).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A union of block-local boxes. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public List<AABB> boxes() { return boxes; }

    public boolean m_83281_() { return boxes.isEmpty(); }

    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = 1, y1 = 1, z1 = 1, x2 = 0, y2 = 0, z2 = 0;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.f_82288_); y1 = Math.min(y1, b.f_82289_); z1 = Math.min(z1, b.f_82290_);
            x2 = Math.max(x2, b.f_82291_); y2 = Math.max(y2, b.f_82292_); z2 = Math.max(z2, b.f_82293_);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public void m_83224_(Shapes.DoubleLineConsumer c) {
        for (AABB b : boxes) {
            double[] xs = {b.f_82288_, b.f_82291_}, ys = {b.f_82289_, b.f_82292_}, zs = {b.f_82290_, b.f_82293_};
            for (double y : ys) for (double z : zs) c.consume(xs[0], y, z, xs[1], y, z);
            for (double x : xs) for (double z : zs) c.consume(x, ys[0], z, x, ys[1], z);
            for (double x : xs) for (double y : ys) c.consume(x, y, zs[0], x, y, zs[1]);
        }
    }

    /** The nearest entry of the segment from..to into a box of this shape placed at pos; null if none. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double[] d = {dx, dy, dz};
        double best = Double.POSITIVE_INFINITY;
        Direction bestDir = null;
        boolean inside = false;
        for (AABB local : boxes) {
            AABB b = local.move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (from.f_82479_ >= b.f_82288_ && from.f_82479_ <= b.f_82291_ && from.f_82480_ >= b.f_82289_
                    && from.f_82480_ <= b.f_82292_ && from.f_82481_ >= b.f_82290_ && from.f_82481_ <= b.f_82293_) {
                inside = true;
            }
            double tMin = 0, tMax = 1;
            Direction dir = null;
            double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
            double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
            boolean hit = true;
            for (int a = 0; a < 3 && hit; a++) {
                if (Math.abs(d[a]) < 1e-12) {
                    if (o[a] < lo[a] || o[a] > hi[a]) hit = false;
                    continue;
                }
                double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
                Direction near = face(a, d[a] > 0);
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (t1 > tMin) { tMin = t1; dir = near; }
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) hit = false;
            }
            if (hit && tMin < best) {
                best = tMin;
                bestDir = dir != null ? dir : face(dominant(d), d[dominant(d)] > 0);
            }
        }
        if (bestDir == null) return null;
        return new BlockHitResult(new Vec3(from.f_82479_ + dx * best, from.f_82480_ + dy * best, from.f_82481_ + dz * best),
                bestDir, pos, inside);
    }

    private static int dominant(double[] d) {
        return Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
    }

    /** The face a ray enters through when it travels along axis a, in the positive direction or not. */
    private static Direction face(int a, boolean positive) {
        return switch (a) {
            case 0 -> positive ? Direction.WEST : Direction.EAST;
            case 1 -> positive ? Direction.DOWN : Direction.UP;
            default -> positive ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
