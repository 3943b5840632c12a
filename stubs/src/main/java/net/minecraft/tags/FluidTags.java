// Stand-in (the game host is not available here).
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> f_13132_ = new TagKey<>("minecraft:lava");
    public static final TagKey<Fluid> WATER = new TagKey<>("minecraft:water");

    private FluidTags() {}
}
