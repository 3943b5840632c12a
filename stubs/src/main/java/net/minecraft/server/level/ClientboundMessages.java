// Stand-in (the game host is not available here).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.sounds.SoundSource;

/** What the server sends a client besides mod channels. */
public final class ClientboundMessages {
    private ClientboundMessages() {}

    /** First to a LAN guest: the world's settings (its blocks are generated from them) and the guest's name in it. */
    public record Login(String world, boolean flat, boolean cheats, String name) {}

    public record SystemChat(String text) {}

    public record Sound(String sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}

    public record AddPlayer(UUID id, String name, double x, double y, double z) {}

    public record RemovePlayer(UUID id) {}

    /** A player was moved (teleported, respawned): their own game moves its player, the others their copy. */
    public record PlayerPosition(UUID id, double x, double y, double z) {}

    /** A block set in the world, as Blocks.parse reads it. */
    public record SetBlock(int x, int y, int z, String state) {}

    public record Disconnect(String reason) {}
}
