package sonar.fluxnetworks.common.device.energy.container;

import java.math.BigInteger;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * The whole state of an ultimate storage: its change count (version), the highest K it held, the
 * figures derived from its amount, the amount itself, and a fingerprint that is equal for equal
 * amounts.
 */
public record ContainerState(long version, int stateMaxK, int M, int K, int maxCounter, int towerHeight,
                             BigInteger energy, long digitsFingerprint) {

    public static final StreamCodec<FriendlyByteBuf, ContainerState> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ContainerState decode(FriendlyByteBuf buf) {
            return new ContainerState(buf.readLong(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readInt(), new BigInteger(buf.readByteArray()), buf.readLong());
        }

        @Override
        public void encode(FriendlyByteBuf buf, ContainerState state) {
            buf.writeLong(state.version());
            buf.writeInt(state.stateMaxK());
            buf.writeInt(state.M());
            buf.writeInt(state.K());
            buf.writeInt(state.maxCounter());
            buf.writeInt(state.towerHeight());
            buf.writeByteArray(state.energy().toByteArray());
            buf.writeLong(state.digitsFingerprint());
        }
    };

    public static long fingerprint(BigInteger energy) {
        return ((long) energy.hashCode() << 32) ^ energy.longValue();
    }
}
