// Stand-in (the game host is not available here).
package net.minecraft.network;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

/**
 * One side's end of a link between a client and the server. What is sent is handed to the other
 * end's receiver; the channels the other end registered are known from the handshake.
 */
public class Connection {
    private final Set<ResourceLocation> remoteChannels = ConcurrentHashMap.newKeySet();
    private Consumer<Object> receiver = packet -> {};
    private Connection peer;

    /** Two ends of one in-process link. */
    public static Connection[] pair() {
        Connection a = new Connection(), b = new Connection();
        a.peer = b;
        b.peer = a;
        return new Connection[]{a, b};
    }

    public void setReceiver(Consumer<Object> receiver) { this.receiver = receiver; }

    public Set<ResourceLocation> remoteChannels() { return remoteChannels; }

    public void send(Object packet) { peer.receiver.accept(packet); }
}
