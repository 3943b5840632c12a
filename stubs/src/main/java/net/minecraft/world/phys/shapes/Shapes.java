// Stand-in (the game host is not available here).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {}

    public interface DoubleLineConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }

    /** The one shared full-cube shape. */
    public static VoxelShape m_83144_() { return BLOCK; }

    public static VoxelShape empty() { return EMPTY; }

    /** A box in sixteenths of a block, as block models give them. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16)));
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        List<AABB> all = new ArrayList<>(a.boxes());
        all.addAll(b.boxes());
        return new VoxelShape(all);
    }
}
