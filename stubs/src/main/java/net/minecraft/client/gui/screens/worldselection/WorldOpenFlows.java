// Stand-in (the game host is not available here).
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.WorldStore;

public class WorldOpenFlows {
    private final Minecraft mc;

    public WorldOpenFlows(Minecraft mc) { this.mc = mc; }

    /** Opens a saved world. */
    public void m_233133_(Screen parent, String name) { mc.joinWorld(WorldStore.load(mc.m_91392_().folder(name))); }

    /** Makes a new world and joins it. */
    public void m_233157_(String name, LevelSettings settings, WorldOptions options, Function<RegistryAccess, WorldDimensions> dimensions) {
        WorldDimensions dims = dimensions.apply(WorldPresets.registries());
        // Only flatness and the cheats flag are kept; the options, with their seed, go unused,
        // unlike the game.
        mc.joinWorld(new WorldStore(mc.m_91392_().folder(name), dims.flat(), settings.allowCommands()));
    }
}
