// Stand-in (the game host is not available here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** The columns of a world a side has loaded: those within a few chunks of its players. */
public class ChunkSource {
    private static final int LOAD_RADIUS = 6;

    private final Level level;

    public ChunkSource(Level level) { this.level = level; }

    public LevelChunk m_7587_(int x, int z, ChunkStatus status, boolean load) {
        return load || isLoaded(x, z) ? level.world().chunk(x, z) : null;
    }

    private boolean isLoaded(int cx, int cz) {
        for (var p : level.m_6907_()) {
            if (Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - cx) <= LOAD_RADIUS
                    && Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - cz) <= LOAD_RADIUS) return true;
        }
        return false;
    }
}
