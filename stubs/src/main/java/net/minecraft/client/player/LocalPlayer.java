// Stand-in (the game host is not available here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.f_108617_ = connection;
    }

    /** Chat, or the action bar above the hotbar: printed as the player is shown it. */
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().showMessage(message.getString(), actionBar);
    }
}
