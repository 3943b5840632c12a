// Stand-in (the game host is not available here).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private boolean invisible, removed;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> m_6095_() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Puts the entity at a place at once, with no motion from last tick's position (a teleport, a spawn). */
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
    }

    /** Ends a tick: this tick's position and rotation become last tick's. */
    public void tick() {
        // Only shifts position and rotation into last tick's fields; the game's tick also runs
        // fire, fluid and other per-tick work.
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public float m_146908_() { return yRot; }

    public float getXRot() { return xRot; }

    public void m_146922_(float yaw) { yRot = yaw; }

    public void m_146926_(float pitch) { xRot = pitch; }

    public float getEyeHeight() { return type.height() * 0.85f; }

    public Vec3 m_146892_() { return new Vec3(x, y + getEyeHeight(), z); }

    /**
     * Rebuilt from the type's fixed size on each call; the game's pose-dependent sizes play no
     * part here.
     */
    public AABB m_20191_() {
        double w = type.width() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_20145_() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean m_213877_() { return removed; }

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    /** The type's name: "Cave Spider" for cave_spider unless a language gives one. */
    public Component m_7755_() {
        StringBuilder name = new StringBuilder();
        for (String w : type.m_147048_().split("_")) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.m_264568_("entity.minecraft." + type.m_147048_(), name.toString());
    }

    public Component m_5446_() { return m_7755_(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    public String toString() { return type.m_147048_() + "#" + id; }
}
