// Stand-in (the game host is not available here).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class Fluid {
    /**
     * Only three fluids exist here, with no flowing variants.
     */
    public static final Fluid EMPTY = new Fluid(null);
    public static final Fluid WATER = new Fluid(net.minecraft.tags.FluidTags.WATER);
    public static final Fluid LAVA = new Fluid(net.minecraft.tags.FluidTags.f_13132_);

    private final TagKey<Fluid> tag;

    private Fluid(TagKey<Fluid> tag) { this.tag = tag; }

    public boolean m_6212_(Fluid other) { return this == other; }

    boolean is(TagKey<Fluid> t) { return t.equals(tag); }
}
