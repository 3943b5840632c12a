// Stand-in (the game host is not available here).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.WorldStore;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The server of one world: its players, its commands, and what reaches it from their connections. */
public abstract class MinecraftServer {
    protected final WorldStore world;
    private final ServerLevel level;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    protected MinecraftServer(WorldStore world) {
        this.world = world;
        this.level = new ServerLevel(world);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public ServerLevel overworld() { return level; }

    public CommandDispatcher<CommandSourceStack> getCommands() { return dispatcher; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : world.players) out.add((ServerPlayer) e);
        return out;
    }

    /** Runs on the server's main thread at its next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** A player joins through the server's end of a connection, at the spawn point. */
    public ServerPlayer addPlayer(GameProfile profile, Connection connection, int permissionLevel) {
        ServerPlayer p = new ServerPlayer(level, profile);
        p.permissionLevel = permissionLevel;
        p.f_8906_ = new ServerGamePacketListenerImpl(connection);
        p.setPos(0.5, world.spawnY(), 0.5);
        connection.setReceiver(packet -> execute(() -> handle(p, packet)));
        world.players.add(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    private void handle(ServerPlayer player, Object packet) {
        if (packet instanceof ClientPacketListener.ChatCommand c) {
            performCommand(player, c.command());
        } else if (packet instanceof SimpleChannel.Payload payload) {
            SimpleChannel channel = NetworkRegistry.channels().get(payload.channel());
            if (channel != null) channel.receive(payload, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player));
        }
    }

    public void performCommand(ServerPlayer player, String command) {
        try {
            dispatcher.execute(command, new CommandSourceStack(player, this));
        } catch (CommandSyntaxException e) {
            player.m_213846_(Component.m_237113_(e.getMessage()).m_130938_(s -> s.m_178520_(0xFF5555)));
        }
    }
}
