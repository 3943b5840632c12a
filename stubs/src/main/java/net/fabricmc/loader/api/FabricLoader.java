// Stand-in of the other version's names (the game host is not available here).
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The running game's config folder (run/config when no game runs). */
    public Path getConfigDir() {
        Minecraft mc = Minecraft.m_91087_();
        return (mc != null ? mc.f_91069_.toPath() : Path.of("run")).resolve("config");
    }
}
