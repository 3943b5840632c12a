// Stand-in (the game host is not available here).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Messages go through their encoder into bytes, travel over the Connection as a Payload, and come
 * out of the decoder on the other side into the handler, on that side's main thread.
 */
public class SimpleChannel {
    public record Payload(ResourceLocation channel, byte[] data) {}

    private record Message<M>(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepted, serverAccepted;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public String version() { return version; }

    /** Whether a client (or server) with this version of the channel, or without it, may join. */
    public boolean accepts(String otherVersion, boolean otherIsServer) {
        return (otherIsServer ? clientAccepted : serverAccepted).test(otherVersion);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    /** True only where the other end of the connection registered this channel. */
    public boolean isRemotePresent(Connection connection) { return connection.remoteChannels().contains(name); }

    public <M> void sendToServer(M message) {
        Connection c = Minecraft.m_91087_().m_91403_().m_104910_();
        c.send(encode(message));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer p = target.player();
        p.f_8906_.f_9742_.send(encode(message));
    }

    @SuppressWarnings("unchecked")
    private <M> Payload encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(m.id());
        m.encoder().accept(message, buf);
        return new Payload(name, buf.toBytes());
    }

    /** Called by the receiving side on its main thread: decodes and runs the handler. */
    @SuppressWarnings("unchecked")
    public <M> void receive(Payload payload, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(payload.data());
        Message<M> m = (Message<M>) byId.get((int) buf.readByte());
        if (m == null || m.direction() != context.getDirection()) return;
        M message = m.decoder().apply(buf);
        // The handler runs at once, on whichever thread called receive. Nothing in this stub moves
        // it to the main thread the way Forge does.
        m.handler().accept(message, () -> context);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * This only stores the handler. In Forge, consumerMainThread wraps the handler so that its
         * work is queued onto the main thread and the packet is marked handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            Message<M> m = new Message<>(type, id, direction, encoder, decoder, handler);
            byType.put(type, m);
            byId.put(id, m);
        }
    }
}
