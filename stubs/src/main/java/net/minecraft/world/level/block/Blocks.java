// Stand-in (the game host is not available here).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.Tags;

public final class Blocks {
    private static final Map<String, Block> BY_ID = new HashMap<>();
    private static final Set<TagKey<Block>> NONE = Set.of();

    public static final Block f_50016_ = register(new Block("air", Shapes.empty(), Shapes.empty(), Fluid.EMPTY, NONE));
    public static final Block STONE = cube("stone");
    public static final Block DIRT = cube("dirt");
    public static final Block GRASS_BLOCK = cube("grass_block");
    public static final Block BEDROCK = cube("bedrock");

    static {
        for (String id : new String[]{"stone_bricks", "oak_planks", "glass", "cobblestone", "deepslate"}) cube(id);
        for (String ore : new String[]{"coal_ore", "copper_ore", "iron_ore", "gold_ore", "redstone_ore", "lapis_ore",
                "diamond_ore", "emerald_ore", "deepslate_iron_ore", "deepslate_diamond_ore", "nether_gold_ore", "ancient_debris"}) {
            register(new Block(ore, Shapes.m_83144_(), Shapes.m_83144_(), Fluid.EMPTY, Set.of(Tags.Blocks.ORES)));
        }
        // Only the bottom half of a slab is modelled; the game's slabs also take type top or
        // double.
        register(new Block("oak_slab", Shapes.box(0, 0, 0, 16, 8, 16), Shapes.box(0, 0, 0, 16, 8, 16), Fluid.EMPTY, NONE));
        register(new StairBlock("oak_stairs"));
        register(new FenceBlock("oak_fence"));
        register(new Block("water", Shapes.empty(), Shapes.empty(), Fluid.WATER, NONE));
        register(new Block("lava", Shapes.empty(), Shapes.empty(), Fluid.LAVA, NONE));
        register(new LeavesBlock("oak_leaves", Shapes.m_83144_(), Shapes.m_83144_()));
        VoxelShape tuft = Shapes.box(2, 0, 2, 14, 13, 14);
        register(new BushBlock("grass", tuft, Shapes.empty()));
        register(new BushBlock("short_grass", tuft, Shapes.empty()));
        register(new BushBlock("rose_bush", Shapes.m_83144_(), Shapes.empty()));
        // The vine's shape always hugs one side, whatever it grows on; the game's vine shape
        // follows the sides it is attached to.
        register(new VineBlock("vine", Shapes.box(0, 0, 15, 16, 16, 16), Shapes.empty()));
        register(new BaseFireBlock("fire", Shapes.box(0, 0, 0, 16, 1, 16), Shapes.empty()));
        register(new MagmaBlock("magma_block", Shapes.m_83144_(), Shapes.m_83144_()));
    }

    private Blocks() {}

    private static Block register(Block b) {
        BY_ID.put(b.id(), b);
        return b;
    }

    private static Block cube(String id) { return register(new Block(id, Shapes.m_83144_(), Shapes.m_83144_(), Fluid.EMPTY, NONE)); }

    /**
     * Parses a block as commands give it: "oak_stairs[facing=north]", "minecraft:water[level=3]".
     * Properties the stand-in does not model, and block-entity data in {}, are accepted and ignored.
     * Null if the block is unknown; IllegalArgumentException for a facing or level that is not one.
     */
    public static BlockState parse(String spec) {
        String s = spec.startsWith("minecraft:") ? spec.substring(10) : spec;
        if (s.indexOf('{') >= 0) s = s.substring(0, s.indexOf('{'));
        String props = "";
        int i = s.indexOf('[');
        if (i >= 0) {
            props = s.substring(i + 1, s.endsWith("]") ? s.length() - 1 : s.length());
            s = s.substring(0, i);
        }
        Block b = BY_ID.get(s);
        if (b == null) return null;
        Direction facing = Direction.NORTH;
        int level = 0;
        for (String p : props.split(",")) {
            String[] kv = p.split("=", 2);
            if (kv.length < 2) continue;
            // Any block takes facing and level here; the game's parser rejects a property the
            // block does not have.
            if (kv[0].trim().equals("facing")) facing = Direction.valueOf(kv[1].trim().toUpperCase(Locale.ROOT));
            if (kv[0].trim().equals("level")) level = Integer.parseInt(kv[1].trim());
        }
        if (facing.dy != 0 || level < 0 || level > 15) throw new IllegalArgumentException(spec);
        return new BlockState(b, facing, level);
    }
}
