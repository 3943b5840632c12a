// Stand-in (the game host is not available here).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its facing (stairs) and level (fluids). */
public record BlockState(Block block, Direction facing, int level) {
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    public Block m_60734_() { return block; }

    public VoxelShape m_60808_(net.minecraft.world.level.Level level, BlockPos pos) { return block.shape(this); }

    public VoxelShape m_60651_(net.minecraft.world.level.Level level, BlockPos pos, CollisionContext ctx) { return block.shape(this); }

    public VoxelShape collisionShape() { return block.collisionShape(this); }

    public FluidState m_60819_() { return block.fluidState(this); }

    public boolean m_204336_(TagKey<Block> tag) { return block.is(tag); }

    @Override
    public String toString() { return block.id() + (block instanceof net.minecraft.world.level.block.StairBlock ? "[facing=" + facing.name().toLowerCase() + "]" : ""); }
}
