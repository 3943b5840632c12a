// Stand-in (the game host is not available here).
package net.minecraft.world.level.block.state;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its facing (stairs) and level (fluids). */
public record BlockState(Block block, Direction facing, int level) {
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    public Block m_60734_() { return block; }

    public VoxelShape m_60808_(Level level, BlockPos pos) { return block.shape(this, level, pos); }

    /**
     * ctx is ignored here, and the outline shape comes back; in the game a block gets the context
     * and may give a shape that depends on the entity.
     */
    public VoxelShape m_60651_(Level level, BlockPos pos, CollisionContext ctx) { return block.shape(this, level, pos); }

    public VoxelShape collisionShape(Level level, BlockPos pos) { return block.collisionShape(this, level, pos); }

    public FluidState m_60819_() { return block.fluidState(this); }

    public boolean m_204336_(TagKey<Block> tag) { return block.is(tag); }

    /** As commands write it, e.g. oak_stairs[facing=east] or water[level=3]: Blocks.parse reads it back. */
    @Override
    public String toString() {
        if (block instanceof StairBlock) return block.id() + "[facing=" + facing.name().toLowerCase(Locale.ROOT) + "]";
        return block.id() + (m_60819_().m_76178_() || level == 0 ? "" : "[level=" + level + "]");
    }
}
