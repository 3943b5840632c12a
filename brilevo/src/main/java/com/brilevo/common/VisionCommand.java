/*
 * Lets operators pin a player's VisionMode, stores it in the player's persisted tag and sends it
 * to the client. set writes the tag and then calls EchoNetwork.sendVision. The login, respawn and
 * dimension-change handlers read it back with get and send it again. onClone copies the stored id
 * onto the new player entity. The command's apply and status walk the selected players and report
 * back to the command source.
 */
package com.brilevo.common;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Operator control over each player's {@link VisionMode}, stored as persistent data (survives death
 * and server restarts) and pushed to the player's client over {@link EchoNetwork}:
 * <pre>
 *   /vision &lt;players&gt; blind   1
 *   /vision &lt;players&gt; normal  2
 *   /vision &lt;players&gt; free    0  (default — the player's own toggle applies)
 * </pre>
 * Requires permission level 2. Gated clients pick the mode up on login/respawn/dimension change.
 */
public final class VisionCommand {

    private static final String NBT_KEY = "brilevo_vision";

    private VisionCommand() {}

    public static VisionMode get(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // The stored int goes through VisionMode.byId, which maps any id outside 0..2 to FREE.
        // Reordering VisionMode therefore changes what saved data means.
        return VisionMode.byId(persisted.m_128451_(NBT_KEY));
    }

    public static void set(ServerPlayer player, VisionMode mode) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        // FREE takes its own branch, while BLIND or NORMAL pass their ordinal (1 or 2) with
        // NBT_KEY. FREE is ordinal 0, so clearing the key and reading it back both line up with
        // the default.
        if (mode == VisionMode.FREE) persisted.m_128473_(NBT_KEY);
        else persisted.m_128405_(NBT_KEY, mode.ordinal());
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        // The setting is saved first and sent second. A player without the mod still gets the
        // saved mode, and sendVision sends nothing to them until they join with it.
        EchoNetwork.sendVision(player, mode);
    }

    // ---- Events ----

    public static void onRegisterCommands(RegisterCommandsEvent e) { register(e.getDispatcher()); }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // These three handlers resend the stored mode each time; sendVision does nothing for
        // clients without the mod.
        if (e.getEntity() instanceof ServerPlayer sp) EchoNetwork.sendVision(sp, get(sp));
    }

    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) EchoNetwork.sendVision(sp, get(sp));
    }

    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) EchoNetwork.sendVision(sp, get(sp));
    }

    /** Carry the operator-set mode across death / End-portal respawn (clone event). */
    public static void onClone(PlayerEvent.Clone e) {
        CompoundTag old = e.getOriginal().getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // The copy runs only when the old entity has the key. FREE stores no key, so a FREE
        // player's new entity is left as it was, while BLIND copies the int 1 across.
        if (old.m_128441_(NBT_KEY)) {
            CompoundTag data = e.getEntity().getPersistentData();
            CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
            persisted.m_128405_(NBT_KEY, old.m_128451_(NBT_KEY));
            data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        }
    }

    // ---- Command tree ----

    /**
     * {@code /vision <players>} prints each player's status; adding {@code blind}, {@code normal} or
     * {@code free} sets the mode.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("vision")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                        .executes(VisionCommand::status)
                        .then(Commands.m_82127_("blind").executes(c -> apply(c, VisionMode.BLIND)))
                        .then(Commands.m_82127_("normal").executes(c -> apply(c, VisionMode.NORMAL)))
                        .then(Commands.m_82127_("free").executes(c -> apply(c, VisionMode.FREE)))));
    }

    private static Component modeName(VisionMode mode) {
        // The translation key is built from the mode, for example BLIND gives
        // "brilevo.vision.blind". The literal text is the fallback.
        return Component.m_264568_("brilevo.vision." + mode.key(),
                switch (mode) {
                    case BLIND -> "blind (brilevo only)";
                    case NORMAL -> "normal vision";
                    // default covers FREE.
                    default -> "player's choice";
                });
    }

    private static int apply(CommandContext<CommandSourceStack> c, VisionMode mode) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "players");
        for (ServerPlayer p : players) {
            set(p, mode);
            p.m_213846_(Component.m_264642_(
                    "brilevo.vision.changed", "An operator set your vision to: %s", modeName(mode)));
            // The warning goes only to the command source, and only for a non-FREE mode, since
            // FREE already matches what a mod-less client does.
            if (!EchoNetwork.hasMod(p) && mode != VisionMode.FREE) {
                c.getSource().m_81352_(Component.m_264642_(
                        "brilevo.vision.nomod",
                        "%s does not have the Brilevo mod installed; the setting is saved and applies once they join with it.",
                        p.m_5446_()));
            }
        }
        // The count is copied into a local so the supplier lambda can capture it. It is also the
        // command result, the number of players affected.
        int n = players.size();
        c.getSource().m_288197_(() -> Component.m_264642_(
                "brilevo.vision.set", "Vision of %s player(s) set to: %s", n, modeName(mode)), true);
        return n;
    }

    private static int status(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "players");
        for (ServerPlayer p : players) {
            // mod is read once per player before the lambda, while get(p) is evaluated inside the
            // supplier.
            boolean mod = EchoNetwork.hasMod(p);
            c.getSource().m_288197_(() -> Component.m_264642_(
                    "brilevo.vision.status", "%s: %s (mod installed: %s)", p.m_5446_(), modeName(get(p)),
                    Component.m_237113_(mod ? "yes" : "no")), false);
        }
        return players.size();
    }
}
