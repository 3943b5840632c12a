// Stand-in (the game host is not available here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private ConnectScreen() { super(Component.m_237113_("Connecting to the server...")); }

    /** Joins the world served at the address; on failure shows the DisconnectedScreen. */
    public static void m_278792_(Screen parent, Minecraft mc, ServerAddress address, ServerData data, boolean quickPlay) {
        mc.m_91152_(new ConnectScreen());
        mc.connectTo(address);
    }
}
