// Stand-in (the game host is not available here).
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The world both sides share: its blocks (generated flat, then edited) and its creatures. Columns
 * within LOAD_RADIUS chunks of a player are loaded.
 */
public class WorldStore {
    public static final int LOAD_RADIUS = 6;

    public final String name;
    /** The FLAT preset (bedrock, dirt, grass top at -61); otherwise stone up to 62 with grass at 63. */
    public final boolean flat;
    public final boolean cheats;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    public final List<Entity> creatures = new CopyOnWriteArrayList<>();
    public final List<Entity> players = new CopyOnWriteArrayList<>();

    private final Path folder;

    public WorldStore(Path folder, boolean flat, boolean cheats) {
        this.folder = folder;
        this.name = folder.getFileName().toString();
        this.flat = flat;
        this.cheats = cheats;
    }

    /** A saved world: its settings from level.json. */
    public static WorldStore load(Path folder) {
        try {
            JsonObject o = JsonParser.parseString(Files.readString(folder.resolve("level.json"))).getAsJsonObject();
            return new WorldStore(folder, o.get("flat").getAsBoolean(), o.get("cheats").getAsBoolean());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        JsonObject o = new JsonObject();
        o.addProperty("flat", flat);
        o.addProperty("cheats", cheats);
        try {
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("level.json"), o.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The surface the player spawns on: one above the top block. */
    public int spawnY() { return flat ? -60 : 64; }

    public boolean isLoaded(int cx, int cz) {
        for (Entity p : players) {
            if (Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - cx) <= LOAD_RADIUS
                    && Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - cz) <= LOAD_RADIUS) return true;
        }
        return false;
    }

    public LevelChunk chunk(int cx, int cz) { return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xFFFFFFFFL), k -> generate(cx, cz)); }

    public void setBlock(BlockPos pos, BlockState state) {
        chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).set(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }

    private LevelChunk generate(int cx, int cz) {
        LevelChunk c = new LevelChunk(cx, cz);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                c.set(x, -64, z, Blocks.BEDROCK.m_49966_());
                int top = flat ? -61 : 63;
                for (int y = -63; y < top; y++) c.set(x, y, z, (flat ? Blocks.DIRT : Blocks.STONE).m_49966_());
                c.set(x, top, z, Blocks.GRASS_BLOCK.m_49966_());
            }
        }
        return c;
    }
}
