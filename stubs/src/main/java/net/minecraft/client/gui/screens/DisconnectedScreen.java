// Stand-in (the game host is not available here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Component reason;

    public DisconnectedScreen(Component reason) {
        super(Component.m_237113_("Disconnected"));
        this.reason = reason;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // No title or back button, unlike the game's screen.
        g.m_280653_(f_96547_, reason, f_96543_ / 2, f_96544_ / 2, 0xFFFFFF);
    }
}
