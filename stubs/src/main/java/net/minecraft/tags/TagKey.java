// Stand-in (the game host is not available here).
package net.minecraft.tags;

public record TagKey<T>(String id) {
}
