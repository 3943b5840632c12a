// Stand-in (the game host is not available here).
package net.minecraft.resources;

public record ResourceKey<T>(String id) {
}
