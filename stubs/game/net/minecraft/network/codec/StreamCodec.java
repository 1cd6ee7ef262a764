package net.minecraft.network.codec;

/** Stand-in for the game's StreamCodec: writes a value to a buffer and reads it back. */
public interface StreamCodec<B, V> {

    V decode(B buf);

    void encode(B buf, V value);
}
