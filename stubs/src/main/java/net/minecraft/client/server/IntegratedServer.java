// Stand-in (the game host is not available here).
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.WorldStore;

/** The server of a single-player world, in the game's own process, ticked on the game thread. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(WorldStore world) { super(world); }

    /** Opens the world to LAN on the port. */
    public boolean m_7386_(GameType gameType, boolean cheats, int port) {
        return false;
    }
}
