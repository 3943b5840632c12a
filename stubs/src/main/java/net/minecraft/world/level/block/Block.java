// Stand-in (the game host is not available here).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    final String id;
    private final VoxelShape shape;
    private final VoxelShape collision;
    private final Fluid fluid;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    public Block(String id, VoxelShape shape, VoxelShape collision, Fluid fluid, Set<TagKey<Block>> tags) {
        this.id = id;
        this.shape = shape;
        this.collision = collision;
        this.fluid = fluid;
        this.tags = tags;
        // Each block here has just one default state, facing NORTH at level 0, unlike the game,
        // where a block's properties and their defaults come from its state definition.
        this.defaultState = new BlockState(this, Direction.NORTH, 0);
    }

    public String id() { return id; }

    public BlockState m_49966_() { return defaultState; }

    /** The outline shape of a state of this block at a place (level may be null where no place is known). */
    public VoxelShape shape(BlockState state, Level level, BlockPos pos) { return shape; }

    public VoxelShape collisionShape(BlockState state, Level level, BlockPos pos) { return collision; }

    public FluidState fluidState(BlockState state) { return fluid == Fluid.EMPTY ? FluidState.EMPTY : new FluidState(fluid, state.level()); }

    public boolean is(TagKey<Block> tag) { return tags.contains(tag); }

    @Override
    public String toString() { return "Block{minecraft:" + id + "}"; }
}
