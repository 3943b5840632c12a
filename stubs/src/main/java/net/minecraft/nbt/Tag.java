// Stand-in (the game host is not available here).
package net.minecraft.nbt;

public interface Tag {
}
