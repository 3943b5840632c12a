// Stand-in of the other version's names (the game host is not available here): the client, over the host's Minecraft.
package net.minecraft;

import net.minecraft.client.Minecraft;

public class class_310 {
    private final Minecraft mc;

    public class_310(Minecraft mc) { this.mc = mc; }

    public void method_1507(class_437 screen) { mc.m_91152_(screen); }
}
