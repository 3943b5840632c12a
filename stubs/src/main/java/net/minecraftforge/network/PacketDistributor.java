// Stand-in (the game host is not available here).
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    /**
     * Holds a player; Forge's target sends packets.
     */
    public record PacketTarget(ServerPlayer player) {}

    public PacketTarget with(Supplier<ServerPlayer> player) { return new PacketTarget(player.get()); }
}
