// Stand-in (the game host is not available here).
package net.minecraft.world.level.levelgen;

/** What the stand-in generates: the flat preset or the normal one. */
public record WorldDimensions(boolean flat) {
}
