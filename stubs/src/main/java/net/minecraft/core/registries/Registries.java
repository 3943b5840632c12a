// Stand-in (the game host is not available here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class Registries {
    public static final ResourceKey<Registry<WorldPreset>> f_256729_ = new ResourceKey<>("minecraft:worldgen/world_preset");

    private Registries() {}
}
