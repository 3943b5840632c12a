// Stand-in (the game host is not available here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) { super(Component.m_237113_("Inventory")); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Flat panel; the game also draws slots and items.
        g.m_280509_(f_96543_ / 2 - 88, f_96544_ / 2 - 83, f_96543_ / 2 + 88, f_96544_ / 2 + 83, 0xFFC6C6C6);
    }
}
