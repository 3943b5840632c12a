// Stand-in (the game host is not available here).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.HostCommands;
import net.minecraft.server.level.ClientboundMessages;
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

/**
 * The server of one world: its players (their persistent data saved with the world in playerdata/),
 * its commands, and what reaches it from their connections.
 */
public abstract class MinecraftServer {
    protected final WorldStore world;
    private final ServerLevel level;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int sentEdits;

    protected MinecraftServer(WorldStore world) {
        this.world = world;
        this.level = new ServerLevel(world);
        HostCommands.register(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public ServerLevel overworld() { return level; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : world.players) out.add((ServerPlayer) e);
        return out;
    }

    /** Runs on the server's main thread at its next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks due, then sends the blocks set since the last tick to the players in other games. */
    public void tick() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
        List<BlockPos> edits = new ArrayList<>();
        for (int n = world.edits.size(); sentEdits < n; sentEdits++) edits.add(world.edits.get(sentEdits));
        for (ServerPlayer p : players()) if (!p.f_8906_.f_9742_.isMemory()) sendBlocks(p.f_8906_.f_9742_, edits);
    }

    /** Blocks set in the world, to a player in another game (their world generates the rest from the same settings). */
    protected void sendBlocks(Connection c, Collection<BlockPos> edits) {
        for (BlockPos pos : new LinkedHashSet<>(edits)) {
            c.send(new ClientboundMessages.SetBlock(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), level.m_8055_(pos).toString()));
        }
    }

    /**
     * A player joins through the server's end of a connection, at the spawn point, with the data saved
     * when they last left; they are told of the players there, and those of them.
     */
    public ServerPlayer addPlayer(GameProfile profile, Connection connection, int permissionLevel) {
        ServerPlayer p = new ServerPlayer(level, profile);
        p.permissionLevel = permissionLevel;
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(connection, p);
        p.f_8906_ = listener;
        p.setPos(0.5, world.spawnY(), 0.5);
        loadData(p);
        connection.setReceiver(packet -> execute(() -> handle(listener.player, packet)));
        for (ServerPlayer other : players()) connection.send(added(other));
        broadcast(added(p));
        world.players.add(p);
        broadcast(new ClientboundMessages.SystemChat(profile.name() + " joined the game"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    private static ClientboundMessages.AddPlayer added(ServerPlayer p) {
        return new ClientboundMessages.AddPlayer(p.m_20148_(), p.getGameProfile().name(), p.m_20185_(), p.m_20186_(), p.m_20189_());
    }

    private void broadcast(Object packet) {
        for (ServerPlayer p : players()) p.f_8906_.f_9742_.send(packet);
    }

    public ServerPlayer player(String name) {
        for (ServerPlayer p : players()) if (p.getGameProfile().name().equals(name)) return p;
        throw new IllegalArgumentException("no player " + name);
    }

    /** A player leaves: their data is saved with the world and the others are told. */
    public void removePlayer(ServerPlayer p) {
        if (!world.players.remove(p)) return;
        saveData(p);
        broadcast(new ClientboundMessages.RemovePlayer(p.m_20148_()));
        broadcast(new ClientboundMessages.SystemChat(p.getGameProfile().name() + " left the game"));
    }

    /**
     * The player dies and respawns as a new ServerPlayer at the spawn point, on the same connection,
     * with empty persistent data: PlayerEvent.Clone (the old and the new player) lets mods carry
     * theirs over, then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer p = new ServerPlayer(level, old.getGameProfile());
        p.permissionLevel = old.permissionLevel;
        p.f_8906_ = old.f_8906_;
        p.f_8906_.player = p;
        p.setPos(0.5, world.spawnY(), 0.5);
        world.players.set(world.players.indexOf(old), p);
        System.out.println("[host] " + p.getGameProfile().name() + " died and respawned");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        return p;
    }

    /** The stand-in has one world: a change of dimension is only its event. */
    public void changeDimension(ServerPlayer p) {
        System.out.println("[host] " + p.getGameProfile().name() + " changed dimension");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p));
    }

    /** The world closes: every player's data is saved, and the players of other games are dropped. */
    public void stop() {
        for (ServerPlayer p : players()) {
            saveData(p);
            Connection c = p.f_8906_.f_9742_;
            if (!c.isMemory()) {
                c.send(new ClientboundMessages.Disconnect("Server closed"));
                c.close();
            }
        }
    }

    private Path dataFile(ServerPlayer p) { return world.folder().resolve("playerdata/" + p.m_20148_() + ".json"); }

    private void saveData(ServerPlayer p) {
        try {
            Files.createDirectories(dataFile(p).getParent());
            Files.writeString(dataFile(p), toJson(p.getPersistentData()).toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadData(ServerPlayer p) {
        try {
            if (Files.isRegularFile(dataFile(p))) fromJson(JsonParser.parseString(Files.readString(dataFile(p))).getAsJsonObject(), p.getPersistentData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject toJson(CompoundTag tag) {
        JsonObject o = new JsonObject();
        tag.tags().forEach((k, v) -> {
            if (v instanceof CompoundTag c) o.add(k, toJson(c));
            else if (v instanceof IntTag i) o.addProperty(k, i.value());
        });
        return o;
    }

    private static CompoundTag fromJson(JsonObject o, CompoundTag tag) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) tag.m_128365_(e.getKey(), fromJson(e.getValue().getAsJsonObject(), new CompoundTag()));
            else tag.m_128405_(e.getKey(), e.getValue().getAsInt());
        }
        return tag;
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
        CommandSourceStack source = new CommandSourceStack(player, this);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            // As the game answers: what is wrong, then the input up to where ("what: input<--[HERE]" from the dispatcher).
            String[] parts = e.getMessage().split(": ", 2);
            if (parts[0].equals("Unknown command") || parts[0].equals("Incomplete command")) parts[0] = "Unknown or incomplete command, see below for error";
            for (String line : parts) source.m_81352_(Component.m_237113_(line));
        }
    }
}
