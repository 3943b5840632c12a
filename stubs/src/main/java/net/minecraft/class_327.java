// Stand-in of the other version's names (the game host is not available here): the font.
package net.minecraft;

import net.minecraft.client.gui.Font;

public class class_327 extends Font {
}
