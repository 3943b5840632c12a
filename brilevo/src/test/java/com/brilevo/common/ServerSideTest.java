/*
 * Drives the integrated server of the shared test game. guest() adds extra players, each linked by
 * an in-process connection pair that records everything sent to it; a player marked as having the
 * mod has the brilevo:main channel listed. printed() captures System.out while an action runs. The
 * tests cover the /vision command and its messages, keeping the forced mode across rejoining,
 * respawn and a dimension change, pulse sounds for nearby players, a TCP LAN guest, unknown ids,
 * sound throttling and the permission needed.
 */
package com.brilevo.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilevo.TestGame;
import com.brilevo.client.ClientVisionHandler;
import com.brilevo.client.EchoSettings;
import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.PlayerInput;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientboundMessages;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

class ServerSideTest {
    static final Minecraft mc = TestGame.get();
    static final PlayerInput player = new PlayerInput(mc);
    static final ResourceLocation CHANNEL = new ResourceLocation("brilevo", "main");

    /** Another player's game, linked in-process: what it is sent lands in got. */
    record Guest(Connection link, List<Object> got) {
        List<ClientboundMessages.Sound> sounds() {
            return got.stream().filter(ClientboundMessages.Sound.class::isInstance).map(ClientboundMessages.Sound.class::cast).toList();
        }

        /**
         * Payloads are compared by content, and a match needs exactly these bytes.
         */
        boolean gotPayload(byte... data) {
            return got.stream().anyMatch(p -> p instanceof SimpleChannel.Payload pl && java.util.Arrays.equals(pl.data(), data));
        }
    }

    static IntegratedServer server() { return mc.m_91092_(); }

    /**
     * link[0] is the guest's end, and its receiver records each message. link[1] goes to the
     * server, with CHANNEL listed as remote only when withMod is true.
     */
    static Guest guest(String name, boolean withMod) {
        Connection[] link = Connection.pair(false);
        if (withMod) link[1].remoteChannels().add(CHANNEL);
        List<Object> got = new CopyOnWriteArrayList<>();
        link[0].setReceiver(got::add);
        server().addPlayer(GameProfile.offline(name), link[1], 0);
        return new Guest(link[0], got);
    }

    /** What the game prints (chat, action bar, sounds) while the player does this and the game runs on. */
    static String printed(String action, double seconds) {
        // System.out is swapped only while the action and the run last, and finally restores it
        // even if either throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            player.perform(action);
            TestGame.run(seconds);
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void visionForcesEachPlayersModeAndWarnsAboutAPlayerWithoutTheMod() {
        player.perform("join srv_vision flat");
        Guest alex = guest("Alex", true), steve = guest("Steve", false);
        // sessionDisabled is set first, so a true active() below shows that the server's blind
        // mode wins over it.
        EchoSettings.sessionDisabled = true;
        String out = printed("/vision @a blind", 0.3);
        assertTrue(out.contains("[action bar] The server has made you blind: Brilevo is on"));
        assertTrue(out.contains("Steve does not have the Brilevo mod installed; the setting is saved"));
        // The three players are Dev, the host, plus Alex and Steve.
        assertTrue(out.contains("Vision of 3 player(s) set to: blind (brilevo only)"));
        assertTrue(EchoSettings.active());
        // Alex, who has the mod, gets payload bytes 0 and 1. Steve gets no payload, only a chat
        // line, yet his mode is still stored.
        assertTrue(alex.gotPayload((byte) 0, (byte) 1));
        assertFalse(steve.got().stream().anyMatch(SimpleChannel.Payload.class::isInstance));
        assertTrue(steve.got().contains(new ClientboundMessages.SystemChat("An operator set your vision to: blind (brilevo only)")));
        assertEquals(VisionMode.BLIND, VisionCommand.get(server().player("Steve")));
        // While the server forces the mode, the toggle key is refused with a message.
        assertTrue(printed("press key.brilevo.toggle", 0.2).contains("Your vision mode is set by the server"));

        printed("/vision Dev normal", 0.2);
        assertFalse(EchoSettings.active());
        // FREE reaches the client as serverForce, and active() stays false because sessionDisabled
        // is still set.
        printed("/vision Dev free", 0.2);
        assertEquals(VisionMode.FREE, EchoSettings.serverForce);
        assertFalse(EchoSettings.active());
        EchoSettings.sessionDisabled = false;
        player.perform("leave");
    }

    @Test
    void theModeIsKeptAcrossLeavingDeathAndDimensionChange() {
        player.perform("join srv_keep flat");
        printed("/vision Dev blind", 0.2);
        // Leaving sets the client's forced mode back to FREE. Rejoining srv_keep without flat must
        // bring BLIND back from the server.
        player.perform("leave");
        assertEquals(VisionMode.FREE, EchoSettings.serverForce);
        player.perform("join srv_keep");
        TestGame.run(0.2);
        assertEquals(VisionMode.BLIND, EchoSettings.serverForce);

        // Each event follows a ClientVisionHandler.reset call, and serverForce must read BLIND
        // again after the respawn and after the dimension change.
        ClientVisionHandler.reset();
        assertTrue(server().respawn(server().player("Dev")) != null);
        TestGame.run(0.2);
        assertEquals(VisionMode.BLIND, EchoSettings.serverForce);
        assertEquals(VisionMode.BLIND, VisionCommand.get(server().player("Dev")));
        ClientVisionHandler.reset();
        printed("dimension", 0.2);
        assertEquals(VisionMode.BLIND, EchoSettings.serverForce);
        player.perform("leave");
    }

    @Test
    void aPublicPulseIsPlayedToTheOtherPlayersNearbyButNotToTheCaster() {
        player.perform("join srv_pulse flat");
        Guest alex = guest("Alex", true);
        TestGame.run(0.5);
        // R casts a pulse. Alex, the only other player, must get exactly one sculk clicking sound
        // at the caster's position 0.5 -60 0.5.
        String out = printed("press R", 0.3);
        assertEquals(List.of(new ClientboundMessages.Sound("minecraft:block.sculk_sensor.clicking", SoundSource.PLAYERS,
                0.5, -60, 0.5, 0.6f, 1f)), alex.sounds());
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one counts the
        // "[sound]" markers; exactly one is printed on the host's side.
        assertEquals(1, out.split("\\[sound]", -1).length - 1, out);
        player.perform("leave");
    }

    @Test
    void aLanGuestJoinsOverTcpSeesTheWorldAndIsDroppedWhenTheHostLeaves() throws IOException {
        int port;
        // Port 0 asks the OS for a free port, and the socket is closed at once so the server can
        // bind to it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        player.perform("join srv_lan flat");
        assertTrue(server().m_7386_(GameType.CREATIVE, true, port));
        Connection link = Connection.over(new Socket("localhost", port));
        link.send(new Connection.Hello("Lan", Connection.localChannels()));
        // The guest's Hello lists the local channels, so the server must see it as having the mod.
        // The handshake passes when accept gives null.
        assertNull(link.accept((Connection.Hello) link.read(), true));
        List<Object> got = new CopyOnWriteArrayList<>();
        link.setReceiver(got::add);
        // "closed" is added to the same list when the link closes, so the final two entries show
        // the Disconnect arriving before the close.
        link.startReading(() -> got.add("closed"));
        TestGame.run(0.3);
        assertEquals(new ClientboundMessages.Login("srv_lan", true, true, "Lan"), got.get(0));
        assertTrue(EchoNetwork.hasMod(server().player("Lan")));
        assertTrue(mc.f_91073_.players.stream().anyMatch(p -> p.getGameProfile().name().equals("Lan")));
        assertTrue(got.stream().anyMatch(p -> p instanceof ClientboundMessages.AddPlayer a && a.name().equals("Dev")));

        // A block set on the server after login must reach the guest, and the guest's own /vision
        // @s is answered with its mode and whether it has the mod.
        server().overworld().setBlock(new BlockPos(3, -60, 3), Blocks.STONE.m_49966_());
        link.send(new ClientPacketListener.ChatCommand("vision @s"));
        TestGame.run(0.3);
        assertTrue(got.contains(new ClientboundMessages.SetBlock(3, -60, 3, "stone")));
        assertTrue(got.contains(new ClientboundMessages.SystemChat("Lan: player's choice (mod installed: yes)")));

        player.perform("leave");
        TestGame.run(0.3);
        assertEquals(List.of(new ClientboundMessages.Disconnect("Server closed"), "closed"), got.subList(got.size() - 2, got.size()));
    }

    @Test
    void unknownIdsReadAsFreeAndOff() {
        // VisionMode ids 3 and -1 fall back to FREE while 2 is NORMAL; PulseSound ids 5 and -1
        // give OFF, whose sound() is null.
        assertEquals(VisionMode.FREE, VisionMode.byId(3));
        assertEquals(VisionMode.FREE, VisionMode.byId(-1));
        assertEquals(VisionMode.NORMAL, VisionMode.byId(2));
        assertEquals(PulseSound.OFF, PulseSound.byId(5));
        assertEquals(PulseSound.OFF, PulseSound.byId(-1));
        assertNull(PulseSound.OFF.sound());
    }

    @Test
    void pulseSoundsAreThrottledTo250MsPerPlayerWithTheVolumeClamped() {
        player.perform("join srv_throttle flat");
        Guest caster = guest("Caster", true), near = guest("Near", true);
        // Each row is {kind, volume}, and a negative kind means wait 0.3 s instead of sending.
        // Volume 3 is heard at 1, and 0.5 sent 0.1 s later is dropped. After the wait, -0.5 is
        // heard at 0, and after a second wait kind 99 gives no sound.
        for (float[] p : new float[][]{{0, 3f}, {0, 0.5f}, {-1, 0}, {1, -0.5f}, {-1, 0}, {99, 1f}}) {
            if (p[0] < 0) {
                TestGame.run(0.3);
                continue;
            }
            // The message is byte 1, then the kind byte and the volume float, sent on the mod
            // channel from the caster's end.
            FriendlyByteBuf buf = new FriendlyByteBuf().writeByte(1).writeByte((int) p[0]).writeFloat(p[1]);
            caster.link().send(new SimpleChannel.Payload(CHANNEL, buf.toBytes()));
            TestGame.run(0.1);
        }
        assertArrayEquals(new Object[]{1f, 0f}, near.sounds().stream().map(ClientboundMessages.Sound::volume).toArray());
        assertTrue(caster.sounds().isEmpty());
        player.perform("leave");
    }

    @Test
    void visionNeedsPermissionLevelTwo() {
        // nocheats joins without the needed permission, so /vision changes nothing and both the
        // stored mode and the client's forced mode stay FREE.
        player.perform("join srv_nocheats flat nocheats");
        printed("/vision Dev blind", 0.2);
        assertEquals(VisionMode.FREE, VisionCommand.get(server().player("Dev")));
        assertEquals(VisionMode.FREE, EchoSettings.serverForce);
        player.perform("leave");
    }
}
