// Stand-in (the game host is not available here).
package net.minecraft.world.level.levelgen.presets;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    public static final ResourceKey<WorldPreset> NORMAL = new ResourceKey<>("minecraft:normal");
    public static final ResourceKey<WorldPreset> f_226438_ = new ResourceKey<>("minecraft:flat");

    private WorldPresets() {}

    /** The registries a new world is made with. */
    public static RegistryAccess registries() {
        // Only normal and flat presets exist here; the game also has amplified and large-biome
        // presets.
        return new RegistryAccess(Map.of(Registries.f_256729_,
                new Registry<>(Map.of(NORMAL, new WorldPreset(false), f_226438_, new WorldPreset(true)))));
    }

    public static WorldDimensions m_246552_(RegistryAccess access) {
        return access.m_175515_(Registries.f_256729_).m_246971_(NORMAL).m_203334_().m_247748_();
    }
}
