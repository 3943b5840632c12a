// Stand-in (the game host is not available here).
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The world both sides share: its blocks (generated flat, then edited) and its creatures. Saved in
 * level.json: its settings, time, edited blocks and creatures.
 */
public class WorldStore {
    public final String name;
    /** The FLAT preset (bedrock, dirt, grass top at -61); otherwise stone up to 62 with grass at 63. */
    public final boolean flat;
    public final boolean cheats;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    /** Where blocks were set since the world was made, in order (a place set twice is here twice). */
    public final List<BlockPos> edits = Collections.synchronizedList(new ArrayList<>());
    public final List<Entity> creatures = new CopyOnWriteArrayList<>();
    public final List<Entity> players = new CopyOnWriteArrayList<>();
    /** Time of day in ticks (0 sunrise, 6000 noon, 18000 midnight). */
    public long dayTime = 1000;

    private final Path folder;

    public WorldStore(Path folder, boolean flat, boolean cheats) {
        this.folder = folder;
        this.name = folder.getFileName().toString();
        this.flat = flat;
        this.cheats = cheats;
    }

    /** A saved world: its settings, its edited blocks and its creatures (their level is set by the ServerLevel). */
    public static WorldStore load(Path folder) {
        JsonObject o;
        try {
            o = JsonParser.parseString(Files.readString(folder.resolve("level.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        WorldStore w = new WorldStore(folder, o.get("flat").getAsBoolean(), o.get("cheats").getAsBoolean());
        if (o.has("time")) w.dayTime = o.get("time").getAsLong();
        for (JsonElement e : o.has("blocks") ? o.getAsJsonArray("blocks") : new JsonArray()) {
            JsonArray b = e.getAsJsonArray();
            w.setBlock(new BlockPos(b.get(0).getAsInt(), b.get(1).getAsInt(), b.get(2).getAsInt()), Blocks.parse(b.get(3).getAsString()));
        }
        for (JsonElement e : o.has("creatures") ? o.getAsJsonArray("creatures") : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            Entity en = EntityType.byId(c.get("type").getAsString()).create(null);
            en.setUUID(UUID.fromString(c.get("uuid").getAsString()));
            en.moveTo(c.get("x").getAsDouble(), c.get("y").getAsDouble(), c.get("z").getAsDouble());
            en.m_146922_(c.get("yaw").getAsFloat());
            en.m_146926_(c.get("pitch").getAsFloat());
            en.setInvisible(c.get("invisible").getAsBoolean());
            en.tick();
            w.creatures.add(en);
        }
        return w;
    }

    public void save() {
        JsonObject o = new JsonObject();
        o.addProperty("flat", flat);
        o.addProperty("cheats", cheats);
        o.addProperty("time", dayTime);
        JsonArray blocks = new JsonArray();
        for (BlockPos p : new LinkedHashSet<>(edits)) {
            JsonArray b = new JsonArray();
            b.add(p.m_123341_());
            b.add(p.m_123342_());
            b.add(p.m_123343_());
            b.add(chunk(p.m_123341_() >> 4, p.m_123343_() >> 4).m_8055_(p).toString());
            blocks.add(b);
        }
        o.add("blocks", blocks);
        JsonArray list = new JsonArray();
        for (Entity e : creatures) {
            JsonObject c = new JsonObject();
            c.addProperty("type", e.m_6095_().m_147048_());
            c.addProperty("uuid", e.m_20148_().toString());
            c.addProperty("x", e.m_20185_());
            c.addProperty("y", e.m_20186_());
            c.addProperty("z", e.m_20189_());
            c.addProperty("yaw", e.m_146908_());
            c.addProperty("pitch", e.getXRot());
            c.addProperty("invisible", e.m_20145_());
            list.add(c);
        }
        o.add("creatures", list);
        try {
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("level.json"), o.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path folder() { return folder; }

    /** The surface the player spawns on: one above the top block. */
    public int spawnY() { return top() + 1; }

    /** The grass layer: at -61 in the FLAT preset, at 63 in the normal one. */
    private int top() { return flat ? -61 : 63; }

    public LevelChunk chunk(int cx, int cz) { return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xFFFFFFFFL), k -> generate(cx, cz)); }

    public void setBlock(BlockPos pos, BlockState state) {
        if (pos.m_123342_() < LevelChunk.MIN_Y || pos.m_123342_() >= LevelChunk.MAX_Y) return;
        edits.add(pos.immutable());
        chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).set(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }

    private LevelChunk generate(int cx, int cz) {
        LevelChunk c = new LevelChunk(cx, cz);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                c.set(x, -64, z, Blocks.BEDROCK.m_49966_());
                for (int y = -63; y < top(); y++) c.set(x, y, z, (flat ? Blocks.DIRT : Blocks.STONE).m_49966_());
                c.set(x, top(), z, Blocks.GRASS_BLOCK.m_49966_());
            }
        }
        return c;
    }
}
