// Stand-in (the game host is not available here).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public interface Factory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();

    public static final EntityType<Monster> ZOMBIE = register("zombie", 0.6f, 1.95f, Monster::new);
    /**
     * Its factory is null, so create throws NullPointerException here, where the game's player
     * type gives null.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("player", 0.6f, 1.8f, null);

    static {
        Object[][] monsters = {{"skeleton", 0.6f, 1.99f}, {"creeper", 0.6f, 1.7f}, {"spider", 1.4f, 0.9f}, {"cave_spider", 0.7f, 0.5f},
                {"enderman", 0.6f, 2.9f}, {"witch", 0.6f, 1.95f}, {"slime", 1.04f, 1.04f}, {"husk", 0.6f, 1.95f}, {"stray", 0.6f, 1.99f},
                {"drowned", 0.6f, 1.95f}, {"pillager", 0.6f, 1.95f}, {"piglin", 0.6f, 1.95f}, {"blaze", 0.6f, 1.8f},
                {"silverfish", 0.4f, 0.3f}, {"magma_cube", 1.04f, 1.04f}};
        // Each monster id makes a plain Monster and, below, each animal id a plain LivingEntity,
        // not its own game class.
        for (Object[] m : monsters) register((String) m[0], (float) m[1], (float) m[2], Monster::new);
        Object[][] animals = {{"pig", 0.9f, 0.9f}, {"cow", 0.9f, 1.4f}, {"sheep", 0.9f, 1.3f}, {"chicken", 0.4f, 0.7f},
                {"wolf", 0.6f, 0.85f}, {"horse", 1.4f, 1.6f}, {"villager", 0.6f, 1.95f}, {"iron_golem", 1.4f, 2.7f}, {"fox", 0.6f, 0.7f},
                {"rabbit", 0.4f, 0.5f}, {"cat", 0.6f, 0.7f}, {"llama", 0.9f, 1.87f}, {"bee", 0.7f, 0.6f}, {"goat", 0.9f, 1.3f},
                {"frog", 0.5f, 0.5f}, {"panda", 1.3f, 1.25f}, {"turtle", 1.2f, 0.4f}, {"bat", 0.5f, 0.9f}, {"allay", 0.35f, 0.6f},
                {"mooshroom", 0.9f, 1.4f}};
        for (Object[] m : animals) register((String) m[0], (float) m[1], (float) m[2], LivingEntity::new);
        register("tnt", 0.98f, 0.98f, Entity::new);
        register("marker", 0f, 0f, Marker::new);
        register("area_effect_cloud", 6f, 0.5f, AreaEffectCloud::new);
        for (String d : new String[]{"block_display", "item_display", "text_display"}) register(d, 0f, 0f, Display::new);
        register("interaction", 1f, 1f, Interaction::new);
    }

    private final String id;
    private final float width, height;
    private final Factory<T> factory;

    private EntityType(String id, float width, float height, Factory<T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, float w, float h, Factory<T> f) {
        EntityType<T> t = new EntityType<>(id, w, h, f);
        BY_ID.put(id, t);
        return t;
    }

    /** A type by its id, with or without the minecraft: namespace; null if unknown or not summonable (player). */
    public static EntityType<?> byId(String id) { return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id); }

    public T create(Level level) { return factory.create(this, level); }

    public String m_147048_() { return id; }

    public float width() { return width; }

    public float height() { return height; }

    @Override
    public String toString() { return "entity.minecraft." + id; }
}
