// Stand-in (the game host is not available here).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
}
