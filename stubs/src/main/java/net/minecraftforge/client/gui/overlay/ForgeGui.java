// Stand-in (the game host is not available here).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
