// Stand-in (the game host is not available here).
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    /** "host" or "host:port"; the port defaults to 25565. */
    public static ServerAddress m_171864_(String s) {
        int i = s.lastIndexOf(':');
        return i < 0 ? new ServerAddress(s, 25565) : new ServerAddress(s.substring(0, i), Integer.parseInt(s.substring(i + 1)));
    }
}
