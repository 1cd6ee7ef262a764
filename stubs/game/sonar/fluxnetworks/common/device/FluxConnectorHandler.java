package sonar.fluxnetworks.common.device;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Stand-in for the base mod's connector transfer handler: the transfers on the six sides, the
 * limit a cycle, the last cycle's net change, and what went in from and out to the outside.
 */
public abstract class FluxConnectorHandler {

    protected final ConnectionTransfer[] mTransfers = new ConnectionTransfer[6];
    protected long mChange;
    private long mLimit;
    private boolean mDisableLimit;
    private long mExternalInput;
    private long mExternalOutput;

    /** The host puts the transfer to the block entity on a side. */
    public void setTransfer(Direction side, ConnectionTransfer transfer) {
        mTransfers[side.get3DDataValue()] = transfer;
    }

    public void setLimit(long limit) {
        mLimit = limit;
    }

    public long getLimit() {
        return mLimit;
    }

    public void setDisableLimit(boolean disableLimit) {
        mDisableLimit = disableLimit;
    }

    public boolean getDisableLimit() {
        return mDisableLimit;
    }

    public abstract long getBuffer();

    public abstract long getRequest();

    public abstract void addToBuffer(long energy);

    public abstract long removeFromBuffer(long energy);

    public abstract void onCycleStart();

    public abstract void onCycleEnd();

    protected boolean supportsBigNumberTransfers() {
        return false;
    }

    /** The BigNumber side that the network moves energy through, or null. */
    public InternalBigNumberTransfer getBigNumberTransfer() {
        return supportsBigNumberTransfers() && this instanceof InternalBigNumberTransfer transfer ? transfer : null;
    }

    protected void recordExternalInput(long energy) {
        mExternalInput += energy;
    }

    protected void recordExternalOutput(long energy) {
        mExternalOutput += energy;
    }

    /** What came in from the outside since the last call. */
    public long drainExternalInput() {
        long input = mExternalInput;
        mExternalInput = 0;
        return input;
    }

    /** What went out to the outside as longs since the last call. */
    public long drainExternalOutput() {
        long output = mExternalOutput;
        mExternalOutput = 0;
        return output;
    }

    public void writeCustomTag(CompoundTag tag, byte type) {
        tag.putLong("limit", mLimit);
    }

    public void readCustomTag(CompoundTag tag, byte type) {
        mLimit = tag.getLong("limit");
    }

    public void writePacketBuffer(FriendlyByteBuf buf, byte type) {
        buf.writeLong(mLimit);
        buf.writeLong(mChange);
    }

    public void readPacketBuffer(FriendlyByteBuf buf, byte type) {
        mLimit = buf.readLong();
        mChange = buf.readLong();
    }
}
