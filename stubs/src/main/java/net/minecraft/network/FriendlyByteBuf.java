// Stand-in (the game host is not available here).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** A growable byte buffer with a write and a read position. */
public class FriendlyByteBuf {
    private byte[] data;
    private int writeIndex, readIndex;

    /**
     * The game's buffer wraps a Netty ByteBuf given to its constructor; this one keeps its own
     * array, doubling it when full.
     */
    public FriendlyByteBuf() { data = new byte[32]; }

    public FriendlyByteBuf(byte[] bytes) {
        data = bytes;
        writeIndex = bytes.length;
    }

    public byte[] toBytes() { return Arrays.copyOf(data, writeIndex); }

    public FriendlyByteBuf writeByte(int b) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("readerIndex(" + readIndex + ") + length(1) exceeds writerIndex(" + writeIndex + ")");
        return data[readIndex++];
    }

    public FriendlyByteBuf writeFloat(float f) {
        for (byte b : ByteBuffer.allocate(4).putFloat(f).array()) writeByte(b);
        return this;
    }

    public float readFloat() {
        byte[] b = {readByte(), readByte(), readByte(), readByte()};
        return ByteBuffer.wrap(b).getFloat();
    }
}
