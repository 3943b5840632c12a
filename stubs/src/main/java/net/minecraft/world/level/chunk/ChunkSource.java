// Stand-in (the game host is not available here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.storage.WorldStore;

/** The columns of a world that are loaded: those within a few chunks of a player. */
public class ChunkSource {
    private final WorldStore world;

    public ChunkSource(WorldStore world) { this.world = world; }

    public LevelChunk m_7587_(int x, int z, ChunkStatus status, boolean load) {
        return world.isLoaded(x, z) || load ? world.chunk(x, z) : null;
    }
}
