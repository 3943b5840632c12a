// Stand-in (the game host is not available here).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientboundMessages;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The client's side of its connection: sends commands, and handles what the server sends on the game thread. */
public class ClientPacketListener {
    /** A command as the player types it, without the slash. */
    public record ChatCommand(String command) {}

    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection m_104910_() { return connection; }

    public void m_246623_(String command) { connection.send(new ChatCommand(command)); }

    /** One packet from the server, on the game thread; none once the client has left this connection. */
    public void handle(Object packet) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (mc.m_91403_() != this) return;
        if (packet instanceof ClientboundMessages.SystemChat chat) {
            mc.showMessage(chat.text(), false);
        } else if (packet instanceof ClientboundMessages.Sound s) {
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ResourceLocation.parse(s.sound()), s.source(), s.volume(), s.pitch(),
                    false, s.x(), s.y(), s.z()));
        } else if (packet instanceof SimpleChannel.Payload payload) {
            SimpleChannel channel = NetworkRegistry.channels().get(payload.channel());
            if (channel != null) channel.receive(payload, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        } else if (packet instanceof ClientboundMessages.AddPlayer a) {
            Player p = new Player(level, new GameProfile(a.id(), a.name()));
            p.setPos(a.x(), a.y(), a.z());
            p.tick();
            level.players.add(p);
        } else if (packet instanceof ClientboundMessages.PlayerPosition m) {
            for (Player p : level.players) if (p.m_20148_().equals(m.id())) p.moveTo(m.x(), m.y(), m.z());
        } else if (packet instanceof ClientboundMessages.RemovePlayer r) {
            level.players.removeIf(p -> p != mc.f_91074_ && p.m_20148_().equals(r.id()));
        } else if (packet instanceof ClientboundMessages.SetBlock b) {
            level.setBlock(new BlockPos(b.x(), b.y(), b.z()), Blocks.parse(b.state()));
        } else if (packet instanceof ClientboundMessages.Disconnect d) {
            disconnect(d.reason());
        }
    }

    /** The link to a server in another game ended: the client leaves the world and shows why. */
    public void disconnect(String reason) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != this) return;
        mc.leaveWorld();
        mc.m_91152_(new DisconnectedScreen(Component.m_237113_(reason)));
        System.out.println("[host] disconnected: " + reason);
    }
}
