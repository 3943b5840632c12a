// Stand-in (the game host is not available here).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The player who sent it, on the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** The stand-in hands every packet to its handler once, whatever the handler reports. */
        public void setPacketHandled(boolean handled) {}
    }
}
