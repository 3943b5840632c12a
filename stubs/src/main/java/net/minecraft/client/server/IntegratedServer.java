// Stand-in (the game host is not available here).
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientboundMessages;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.WorldStore;
import net.minecraftforge.network.simple.SimpleChannel;

/** The server of a single-player world, in the game's own process, ticked on the game thread; open to LAN on request. */
public class IntegratedServer extends MinecraftServer {
    private ServerSocket lan;

    public IntegratedServer(WorldStore world) { super(world); }

    /** Opens the world to LAN on the port (loopback): other games join it over TCP. */
    public boolean m_7386_(GameType gameType, boolean cheats, int port) {
        try {
            lan = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            System.out.println("[host] cannot open port " + port + ": " + e.getMessage());
            return false;
        }
        Thread t = new Thread(() -> {
            while (!lan.isClosed()) {
                try {
                    greet(lan.accept(), cheats);
                } catch (IOException e) {
                    // the socket closed, or a guest left during its handshake
                }
            }
        }, "LAN server");
        t.setDaemon(true);
        t.start();
        System.out.println("[host] world " + world.name + " open to LAN on port " + port);
        return true;
    }

    /** The handshake with a game that connects: both sides' channels, then it joins on the server thread. */
    private void greet(Socket socket, boolean cheats) throws IOException {
        Connection c = Connection.over(socket);
        if (!(c.read() instanceof Connection.Hello hello)) throw new IOException("no handshake");
        c.send(new Connection.Hello(world.name, Connection.localChannels()));
        String refused = c.accept(hello, false);
        if (refused != null) {
            c.send(new ClientboundMessages.Disconnect("Incompatible mod channel " + refused));
            c.close();
            return;
        }
        execute(() -> {
            String name = hello.name();
            while (taken(name)) name += "2";
            c.send(new ClientboundMessages.Login(world.name, world.flat, world.cheats, name));
            sendBlocks(c, world.edits);
            ServerPlayer p = addPlayer(GameProfile.offline(name), c, cheats ? 4 : 0);
            c.startReading(() -> execute(() -> removePlayer(p.f_8906_.player)));
        });
    }

    /** A name already in the world (a second game started as Dev joins as Dev2). */
    private boolean taken(String name) {
        return players().stream().anyMatch(p -> p.getGameProfile().name().equals(name));
    }

    /** Another player joins in this process, with or without the mod; what their game is sent is printed. */
    public ServerPlayer joinOther(String name, boolean withMod) {
        Connection[] link = Connection.pair(withMod);
        link[0].setReceiver(packet -> System.out.println("[" + name + " is sent] "
                + (packet instanceof SimpleChannel.Payload pl ? pl.channel() + " " + Arrays.toString(pl.data()) : packet)));
        return addPlayer(GameProfile.offline(name), link[1], 0);
    }

    @Override
    public void stop() {
        super.stop();
        try {
            if (lan != null) lan.close();
        } catch (IOException ignored) {
        }
    }
}
