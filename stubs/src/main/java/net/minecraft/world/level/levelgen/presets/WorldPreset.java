// Stand-in (the game host is not available here).
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldPreset(boolean flat) {
    public WorldDimensions m_247748_() { return new WorldDimensions(flat); }
}
