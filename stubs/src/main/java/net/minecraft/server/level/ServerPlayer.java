// Stand-in (the game host is not available here).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    public ServerLevel m_9236_() { return (ServerLevel) level; }

    /**
     * Both sends here pass plain records down the connection, not game packets.
     */
    public void m_213846_(Component message) { f_8906_.f_9742_.send(new ClientboundMessages.SystemChat(message.getString())); }

    public void playSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
        f_8906_.f_9742_.send(new ClientboundMessages.Sound(sound.location().toString(), source, x, y, z, volume, pitch));
    }
}
