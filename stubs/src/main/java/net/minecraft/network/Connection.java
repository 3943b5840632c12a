// Stand-in (the game host is not available here): one end of a link between a client and a server, in-process or over TCP.
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.RecordComponent;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientboundMessages;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * One side's end of a link between a client and the server. In-process, what is sent is handed to
 * the other end's receiver; over TCP each packet (a record) is written as a frame: its type's index,
 * then its fields in order. The channels the other end registered are known from the handshake.
 */
public class Connection {
    /** What each side says first over TCP: its name and its channels with their versions. */
    public record Hello(String name, Map<String, String> channels) {}

    private static final List<Class<? extends Record>> TYPES = List.of(Hello.class, ClientPacketListener.ChatCommand.class,
            SimpleChannel.Payload.class, ClientboundMessages.Login.class, ClientboundMessages.SystemChat.class,
            ClientboundMessages.Sound.class, ClientboundMessages.AddPlayer.class, ClientboundMessages.RemovePlayer.class,
            ClientboundMessages.SetBlock.class, ClientboundMessages.Disconnect.class, ClientboundMessages.PlayerPosition.class);

    private final Set<ResourceLocation> remoteChannels = ConcurrentHashMap.newKeySet();
    private volatile Consumer<Object> receiver = packet -> {};
    private Connection peer;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    /** Two ends of one in-process link; with the mod at both ends, each knows all of this game's channels at the other. */
    public static Connection[] pair(boolean withMod) {
        Connection a = new Connection(), b = new Connection();
        a.peer = b;
        b.peer = a;
        if (withMod) {
            a.remoteChannels.addAll(NetworkRegistry.channels().keySet());
            b.remoteChannels.addAll(NetworkRegistry.channels().keySet());
        }
        return new Connection[]{a, b};
    }

    /** This side's end of a TCP link. */
    public static Connection over(Socket socket) throws IOException {
        Connection c = new Connection();
        c.socket = socket;
        c.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        c.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        return c;
    }

    public void setReceiver(Consumer<Object> receiver) { this.receiver = receiver; }

    public Set<ResourceLocation> remoteChannels() { return remoteChannels; }

    public boolean isMemory() { return socket == null; }

    public void send(Object packet) {
        if (peer != null) {
            peer.receiver.accept(packet);
            return;
        }
        try {
            synchronized (out) {
                write((Record) packet);
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    /** The next packet from the socket: during the handshake, before reading goes on by itself. */
    public Object read() throws IOException {
        Class<? extends Record> type = TYPES.get(in.readByte());
        RecordComponent[] parts = type.getRecordComponents();
        Class<?>[] types = new Class<?>[parts.length];
        Object[] values = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            types[i] = parts[i].getType();
            values[i] = readValue(types[i]);
        }
        try {
            return type.getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    /** Reads packets on a thread of its own and hands each to the receiver; when the link ends, runs onClose. */
    public void startReading(Runnable onClose) {
        Thread t = new Thread(() -> {
            try {
                while (true) receiver.accept(read());
            } catch (IOException e) {
                close();
                onClose.run();
            }
        }, "Connection reader");
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The channels of this game with their versions, as the handshake announces them. */
    public static Map<String, String> localChannels() {
        Map<String, String> out = new HashMap<>();
        NetworkRegistry.channels().forEach((name, ch) -> out.put(name.toString(), ch.version()));
        return out;
    }

    /**
     * Takes in the other side's handshake: its channels become the remote ones. Returns the first of
     * this side's channels that refuses the other's version (or its absence), or null.
     */
    public String accept(Hello hello, boolean otherIsServer) {
        hello.channels().keySet().forEach(name -> remoteChannels.add(ResourceLocation.parse(name)));
        for (Map.Entry<ResourceLocation, SimpleChannel> e : NetworkRegistry.channels().entrySet()) {
            String version = hello.channels().getOrDefault(e.getKey().toString(), NetworkRegistry.ABSENT);
            if (!e.getValue().accepts(version, otherIsServer)) return e.getKey() + " (" + version + ")";
        }
        return null;
    }

    private void write(Record packet) throws IOException {
        out.writeByte(TYPES.indexOf(packet.getClass()));
        for (RecordComponent part : packet.getClass().getRecordComponents()) {
            try {
                writeValue(part.getAccessor().invoke(packet));
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }

    private void writeValue(Object v) throws IOException {
        if (v instanceof Boolean b) out.writeBoolean(b);
        else if (v instanceof Integer i) out.writeInt(i);
        else if (v instanceof Float f) out.writeFloat(f);
        else if (v instanceof Double d) out.writeDouble(d);
        else if (v instanceof byte[] bytes) {
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (v instanceof Map<?, ?> map) {
            out.writeInt(map.size());
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.writeUTF(e.getKey().toString());
                out.writeUTF(e.getValue().toString());
            }
        } else out.writeUTF(v instanceof Enum<?> en ? en.name() : v.toString());
    }

    private Object readValue(Class<?> type) throws IOException {
        if (type == boolean.class) return in.readBoolean();
        if (type == int.class) return in.readInt();
        if (type == float.class) return in.readFloat();
        if (type == double.class) return in.readDouble();
        if (type == byte[].class) return in.readNBytes(in.readInt());
        if (type == Map.class) {
            Map<String, String> map = new HashMap<>();
            for (int n = in.readInt(); n > 0; n--) map.put(in.readUTF(), in.readUTF());
            return map;
        }
        String s = in.readUTF();
        if (type == UUID.class) return UUID.fromString(s);
        if (type == ResourceLocation.class) return ResourceLocation.parse(s);
        if (type == SoundSource.class) return SoundSource.valueOf(s);
        return s;
    }
}
