package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Stand-in for the game's FriendlyByteBuf: writes and reads through a netty ByteBuf. */
public class FriendlyByteBuf {

    private final ByteBuf mSource;

    public FriendlyByteBuf(ByteBuf source) {
        mSource = source;
    }

    public void writeLong(long value) {
        mSource.writeLong(value);
    }

    public long readLong() {
        return mSource.readLong();
    }

    public void writeInt(int value) {
        mSource.writeInt(value);
    }

    public int readInt() {
        return mSource.readInt();
    }

    /** The length, then the bytes. */
    public void writeByteArray(byte[] bytes) {
        mSource.writeInt(bytes.length);
        mSource.writeBytes(bytes);
    }

    public byte[] readByteArray() {
        byte[] bytes = new byte[mSource.readInt()];
        mSource.readBytes(bytes);
        return bytes;
    }
}
