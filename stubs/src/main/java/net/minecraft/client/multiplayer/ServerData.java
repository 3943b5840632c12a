// Stand-in (the game host is not available here).
package net.minecraft.client.multiplayer;

public record ServerData(String name, String ip, boolean lan) {
}
