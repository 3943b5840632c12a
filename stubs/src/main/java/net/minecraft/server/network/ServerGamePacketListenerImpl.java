// Stand-in (the game host is not available here).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

/** The server's side of a player's connection; after a respawn it serves the new ServerPlayer. */
public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.player = player;
    }
}
