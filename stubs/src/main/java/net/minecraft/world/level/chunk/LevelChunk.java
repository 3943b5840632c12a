// Stand-in (the game host is not available here).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column from y -64 to 320, in sections of 16 blocks; a section that was never set is air. */
public class LevelChunk {
    public static final int MIN_Y = -64, MAX_Y = 320;
    private final BlockState[][] sections = new BlockState[(MAX_Y - MIN_Y) >> 4][];
    public final int x, z;

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public BlockState m_8055_(BlockPos pos) { return get(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    public BlockState get(int bx, int by, int bz) {
        if (by < MIN_Y || by >= MAX_Y) return Blocks.f_50016_.m_49966_();
        BlockState[] s = sections[(by - MIN_Y) >> 4];
        BlockState st = s == null ? null : s[index(bx, by, bz)];
        return st == null ? Blocks.f_50016_.m_49966_() : st;
    }

    public void set(int bx, int by, int bz, BlockState state) {
        if (by < MIN_Y || by >= MAX_Y) return;
        int si = (by - MIN_Y) >> 4;
        if (sections[si] == null) sections[si] = new BlockState[4096];
        sections[si][index(bx, by, bz)] = state;
    }

    private static int index(int bx, int by, int bz) { return ((by - MIN_Y) & 15) << 8 | (bz & 15) << 4 | (bx & 15); }
}
