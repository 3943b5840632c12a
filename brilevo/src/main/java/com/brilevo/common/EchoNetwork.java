/*
 * Keeps one versioned Forge channel for two packets. The server sends VisionPacket to a single
 * player to set that player's vision mode on the client. The client sends PulseSoundPacket when it
 * pulses, and the server replays the sound from the player's position. register() must run before
 * either packet is sent. sendVision checks hasMod first, so clients that lack the channel get
 * nothing.
 */
package com.brilevo.common;

import com.brilevo.client.ClientVisionHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Server→client vision-mode, and client→server "I echolocated" (so the server can broadcast the
 * sound to nearby players). {@link #hasMod} lets callers skip packets for clients without the mod.
 */
public final class EchoNetwork {

    /**
     * The same string is the channel's own version and what both sides accept. Because
     * acceptMissingOr is used, a peer without the channel still connects, but a peer with a
     * different version is refused. Bump this whenever a packet layout or an enum order changes.
     */
    private static final String VERSION = "3";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("brilevo", "main"),
            () -> VERSION, NetworkRegistry.acceptMissingOr(VERSION), NetworkRegistry.acceptMissingOr(VERSION));

    private EchoNetwork() {}

    public record VisionPacket(VisionMode mode) {
        /**
         * The mode crosses the wire as its ordinal in one byte, so client and server must share
         * the same VisionMode constant order.
         */
        static void encode(VisionPacket p, FriendlyByteBuf buf) { buf.writeByte(p.mode.ordinal()); }
        static VisionPacket decode(FriendlyByteBuf buf) { return new VisionPacket(VisionMode.byId(buf.readByte())); }
        static void handle(VisionPacket p, Supplier<NetworkEvent.Context> ctx) {
            // The nested supplier means ClientVisionHandler is only touched on the client dist, so
            // a dedicated server never needs that class.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVisionHandler.apply(p.mode));
            ctx.get().setPacketHandled(true);
        }
    }

    /** C2S: the client tells the server it pulsed; the server broadcasts the sound. */
    public record PulseSoundPacket(PulseSound sound, float volume) {
        /**
         * Wire order is the sound ordinal byte, then the volume float, and decode must read them
         * in that same order. An unknown ordinal decodes to OFF.
         */
        static void encode(PulseSoundPacket p, FriendlyByteBuf buf) { buf.writeByte(p.sound.ordinal()); buf.writeFloat(p.volume); }
        static PulseSoundPacket decode(FriendlyByteBuf buf) { return new PulseSoundPacket(PulseSound.byId(buf.readByte()), buf.readFloat()); }

        /** Min interval between rebroadcasts per player (ms) — caps spam. */
        private static final long MIN_INTERVAL_MS = 250;
        private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

        static void handle(PulseSoundPacket p, Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer player = ctx.get().getSender();
            // The packet is marked handled before the early returns below, so dropped and
            // throttled packets still count as handled.
            ctx.get().setPacketHandled(true);
            // A null sender or an OFF sound (whose sound() is null) ends here without playing
            // anything.
            if (player == null || p.sound.sound() == null) return;
            long now = System.currentTimeMillis();
            // The current time is stored even when the packet is then throttled. A client pulsing
            // every 200 ms plays at t=0, then at t=200 and t=400 each gap is 200 < 250, so it
            // stays silent until it pauses for at least 250 ms.
            Long last = LAST.put(player.m_20148_(), now);
            if (last != null && now - last < MIN_INTERVAL_MS) return; // throttled
            // The client's volume is clamped into 0..1, so 3.0 becomes 1.0 and -0.5 becomes 0.
            float volume = Math.max(0f, Math.min(1f, p.volume));
            // Server broadcast → nearby players, except the caster themselves.
            player.m_9236_().m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), p.sound.sound(),
                    SoundSource.PLAYERS, volume, p.sound.pitch);
        }
    }

    public static void register() {
        // Discriminators 0 and 1 must stay unique and must match on both sides. consumerMainThread
        // runs both handlers on the main thread.
        CHANNEL.messageBuilder(VisionPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(VisionPacket::encode).decoder(VisionPacket::decode).consumerMainThread(VisionPacket::handle).add();
        CHANNEL.messageBuilder(PulseSoundPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PulseSoundPacket::encode).decoder(PulseSoundPacket::decode).consumerMainThread(PulseSoundPacket::handle).add();
    }

    /** True if this player has the mod installed (so server→client packets are safe). */
    public static boolean hasMod(ServerPlayer player) {
        // Returns false when f_8906_ is null; otherwise it asks the channel whether the remote
        // side has it.
        return player.f_8906_ != null && CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }

    public static void sendVision(ServerPlayer player, VisionMode mode) {
        if (hasMod(player)) CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new VisionPacket(mode));
    }
}
