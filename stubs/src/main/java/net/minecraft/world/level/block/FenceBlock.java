// Stand-in (the game host is not available here).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A post, with a thin arm towards each side where a fence or a full block stands; 1.5 blocks high to collide with. */
public class FenceBlock extends Block {
    public FenceBlock(String id) { super(id, null, null, Fluid.EMPTY, Set.of()); }

    @Override
    public VoxelShape shape(BlockState state, Level level, BlockPos pos) { return shape(level, pos, 16); }

    @Override
    public VoxelShape collisionShape(BlockState state, Level level, BlockPos pos) { return shape(level, pos, 24); }

    private VoxelShape shape(Level level, BlockPos pos, int h) {
        VoxelShape s = Shapes.box(6, 0, 6, 10, h, 10);
        if (level == null) return s;
        for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos n = pos.relative(d);
            BlockState o = level.m_8055_(n);
            // Only fences and blocks whose shape is the shared full-cube object join; the game
            // also joins fence gates and any neighbour with a sturdy facing side.
            if (!(o.m_60734_() instanceof FenceBlock || o.m_60808_(level, n) == Shapes.m_83144_() && !(o.m_60734_() instanceof LeavesBlock))) continue;
            s = Shapes.or(s, switch (d) {
                case NORTH -> Shapes.box(7, 0, 0, 9, h, 8);
                case SOUTH -> Shapes.box(7, 0, 8, 9, h, 16);
                case WEST -> Shapes.box(0, 0, 7, 8, h, 9);
                default -> Shapes.box(8, 0, 7, 16, h, 9);
            });
        }
        return s;
    }
}
