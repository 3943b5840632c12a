// Stand-in (the game host is not available here).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Bottom stairs: a half slab, and the upper step on the side the stairs face. */
public class StairBlock extends Block {
    public StairBlock(String id) { super(id, null, null, Fluid.EMPTY, Set.of()); }

    @Override
    public VoxelShape shape(BlockState state, Level level, BlockPos pos) {
        VoxelShape step = switch (state.facing()) {
            case SOUTH -> Shapes.box(0, 8, 8, 16, 16, 16);
            case WEST -> Shapes.box(0, 8, 0, 8, 16, 16);
            case EAST -> Shapes.box(8, 8, 0, 16, 16, 16);
            default -> Shapes.box(0, 8, 0, 16, 16, 8);
        };
        return Shapes.or(Shapes.box(0, 0, 0, 16, 8, 16), step);
    }

    @Override
    public VoxelShape collisionShape(BlockState state, Level level, BlockPos pos) { return shape(state, level, pos); }
}
