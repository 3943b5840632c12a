// Stand-in (the game host is not available here).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player with their permission level. */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server) {
        this.player = player;
        this.server = server;
    }

    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }

    public boolean m_6761_(int level) { return player.permissionLevel >= level; }

    /**
     * broadcastToOps is ignored here; in the game a true value also tells the other operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { player.m_213846_(message.get()); }

    public void m_81352_(Component message) { player.m_213846_(message.m_6881_().m_130938_(s -> s.m_178520_(0xFF5555))); }
}
