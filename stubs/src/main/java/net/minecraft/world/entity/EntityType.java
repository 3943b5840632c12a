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
    public static final EntityType<Monster> SKELETON = register("skeleton", 0.6f, 1.99f, Monster::new);
    public static final EntityType<Monster> CREEPER = register("creeper", 0.6f, 1.7f, Monster::new);
    public static final EntityType<Monster> SPIDER = register("spider", 1.4f, 0.9f, Monster::new);
    public static final EntityType<LivingEntity> PIG = register("pig", 0.9f, 0.9f, LivingEntity::new);
    public static final EntityType<LivingEntity> COW = register("cow", 0.9f, 1.4f, LivingEntity::new);
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("player", 0.6f, 1.8f, null);
    public static final EntityType<Marker> MARKER = register("marker", 0f, 0f, Marker::new);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", 6f, 0.5f, AreaEffectCloud::new);
    public static final EntityType<Display> BLOCK_DISPLAY = register("block_display", 0f, 0f, Display::new);
    public static final EntityType<Interaction> INTERACTION = register("interaction", 1f, 1f, Interaction::new);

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

    /** A type by its id, with or without the minecraft: namespace; null if unknown or not summonable. */
    public static EntityType<?> byId(String id) { return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id); }

    public T create(Level level) { return factory.create(this, level); }

    public String m_147048_() { return id; }

    public float width() { return width; }

    public float height() { return height; }

    @Override
    public String toString() { return "entity.minecraft." + id; }
}
