package sonar.fluxnetworks.common.device;

import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Stand-in for the base mod's transfer on one side of a connector: the block entity there and the
 * room it has each tick. What is sent fills that room and stays held by the target.
 */
public class ConnectionTransfer {

    private final BlockEntity mTarget;
    private final BigNumber mRoomPerTick;
    private final boolean mBigNumberReceiver;
    private final BigNumber mHeld = new BigNumber(0L);
    private BigNumber mRoom;
    private long mReceived;

    public ConnectionTransfer(BlockEntity target, BigNumber roomPerTick, boolean bigNumberReceiver) {
        mTarget = target;
        mRoomPerTick = roomPerTick;
        mBigNumberReceiver = bigNumberReceiver;
        mRoom = roomPerTick.deepCopy();
    }

    public BlockEntity getTarget() {
        return mTarget;
    }

    public boolean hasBigNumberReceiver() {
        return mBigNumberReceiver;
    }

    public void onCycleStart() {
        mRoom = mRoomPerTick.deepCopy();
    }

    public long send(long amount, boolean simulate) {
        return send(BigNumber.valueOf(amount), simulate).getEnergyStoredLong();
    }

    /** Sends at most the room left this tick; with simulate, only tells how much would go. */
    public BigNumber send(BigNumber amount, boolean simulate) {
        BigNumber accepted = amount.quote(mRoom);
        if (!simulate) {
            mRoom.subtract(accepted);
            mHeld.addEnergy(accepted);
        }
        return accepted;
    }

    /** Records what the connector took in from the target. */
    public void receive(long amount) {
        mReceived += amount;
    }

    public BigNumber getHeld() {
        return mHeld;
    }

    public long getReceived() {
        return mReceived;
    }
}
