// Stand-in (the game host is not available here).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A fluid and its level: 0 is a source, 1..7 flowing lower and lower, 8 falling (full). */
public record FluidState(Fluid type, int level) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, 0);

    public boolean m_76178_() { return type == Fluid.EMPTY; }

    public float m_76182_() { return level >= 8 ? 1f : (8 - level) / 9f; }

    public Fluid m_76152_() { return type; }

    public boolean m_205070_(TagKey<Fluid> tag) { return type.is(tag); }
}
