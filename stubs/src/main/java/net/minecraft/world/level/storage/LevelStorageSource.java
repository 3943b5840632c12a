// Stand-in (the game host is not available here).
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;

/** The saves folder: one folder per world. */
public class LevelStorageSource {
    private final Path saves;

    public LevelStorageSource(Path saves) { this.saves = saves; }

    public Path folder(String name) { return saves.resolve(name); }

    public boolean m_78255_(String name) { return Files.isDirectory(saves.resolve(name)); }
}
