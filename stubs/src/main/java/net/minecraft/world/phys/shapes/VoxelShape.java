// Stand-in (the game host is not available here).
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.TreeSet;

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
        AABB f = boxes.get(0);
        double x1 = f.f_82288_, y1 = f.f_82289_, z1 = f.f_82290_, x2 = f.f_82291_, y2 = f.f_82292_, z2 = f.f_82293_;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.f_82288_); y1 = Math.min(y1, b.f_82289_); z1 = Math.min(z1, b.f_82290_);
            x2 = Math.max(x2, b.f_82291_); y2 = Math.max(y2, b.f_82292_); z2 = Math.max(z2, b.f_82293_);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    /**
     * The edges of the union's outline: on the grid of all box faces, a grid segment is an edge when
     * one or three of the four cells around it are filled, or two diagonal ones. Runs of edge segments
     * on one line are given as one edge.
     */
    public void m_83224_(Shapes.DoubleLineConsumer c) {
        double[][] g = new double[3][];
        for (int a = 0; a < 3; a++) {
            TreeSet<Double> s = new TreeSet<>();
            for (AABB b : boxes) { s.add(lo(b, a)); s.add(hi(b, a)); }
            g[a] = s.stream().mapToDouble(Double::doubleValue).toArray();
        }
        for (int a = 0; a < 3; a++) {
            int b = (a + 1) % 3, d = (a + 2) % 3;
            for (double u : g[b]) {
                for (double v : g[d]) {
                    int start = -1;
                    for (int k = 0; k <= g[a].length - 1; k++) {
                        boolean edge = k < g[a].length - 1 && isEdge(a, b, d, (g[a][k] + g[a][k + 1]) / 2, u, v);
                        if (edge && start < 0) start = k;
                        if (!edge && start >= 0) {
                            double[] p = new double[3], q = new double[3];
                            p[a] = g[a][start]; q[a] = g[a][k];
                            p[b] = q[b] = u;
                            p[d] = q[d] = v;
                            c.consume(p[0], p[1], p[2], q[0], q[1], q[2]);
                            start = -1;
                        }
                    }
                }
            }
        }
    }

    private boolean isEdge(int a, int b, int d, double m, double u, double v) {
        boolean[] f = new boolean[4];
        int n = 0;
        for (int i = 0; i < 4; i++) {
            double[] p = new double[3];
            p[a] = m;
            p[b] = u + ((i & 1) == 0 ? -1e-7 : 1e-7);
            p[d] = v + ((i & 2) == 0 ? -1e-7 : 1e-7);
            for (AABB box : boxes) {
                if (p[0] > box.f_82288_ && p[0] < box.f_82291_ && p[1] > box.f_82289_ && p[1] < box.f_82292_
                        && p[2] > box.f_82290_ && p[2] < box.f_82293_) f[i] = true;
            }
            if (f[i]) n++;
        }
        return n == 1 || n == 3 || n == 2 && f[0] == f[3];
    }

    private static double lo(AABB b, int a) { return a == 0 ? b.f_82288_ : a == 1 ? b.f_82289_ : b.f_82290_; }

    private static double hi(AABB b, int a) { return a == 0 ? b.f_82291_ : a == 1 ? b.f_82292_ : b.f_82293_; }

    /** The nearest entry of the segment from..to into a box of this shape placed at pos; null if none. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double best = Double.POSITIVE_INFINITY;
        Direction bestDir = null;
        boolean inside = false;
        for (AABB local : boxes) {
            AABB b = local.move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            double tMin = 0, tMax = 1;
            Direction dir = null;
            boolean hit = true;
            for (int a = 0; a < 3 && hit; a++) {
                if (Math.abs(d[a]) < 1e-12) {
                    hit = o[a] >= lo(b, a) && o[a] <= hi(b, a);
                    continue;
                }
                double t1 = (lo(b, a) - o[a]) / d[a], t2 = (hi(b, a) - o[a]) / d[a];
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (t1 > tMin) { tMin = t1; dir = face(a, d[a] > 0); }
                tMax = Math.min(tMax, t2);
                hit = tMin <= tMax;
            }
            if (dir == null && tMax < 1e-9) hit = false;
            if (hit && tMin < best) {
                best = tMin;
                // A segment starting inside the box hits it where it starts (facing the way it came).
                inside = dir == null;
                bestDir = dir != null ? dir : face(dominant(d), d[dominant(d)] > 0);
            }
        }
        if (bestDir == null) return null;
        return new BlockHitResult(new Vec3(o[0] + d[0] * best, o[1] + d[1] * best, o[2] + d[2] * best), bestDir, pos, inside);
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
