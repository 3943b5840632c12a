// Stand-in (the game host is not available here).
package net.minecraft.server.level;

import net.minecraft.sounds.SoundSource;

/** What the server sends a client besides mod channels: chat lines and sounds at a place. */
public final class ClientboundMessages {
    private ClientboundMessages() {}

    public record SystemChat(String text) {}

    public record Sound(String sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}
}
