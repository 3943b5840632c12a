// Stand-in (the game host is not available here).
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    /** A command as the player types it, without the slash. */
    public record ChatCommand(String command) {}

    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection m_104910_() { return connection; }

    public void m_246623_(String command) { connection.send(new ChatCommand(command)); }
}
