package sonar.fluxnetworks.common.device.energy;

import java.math.BigInteger;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.device.energy.container.ContainerState;

/**
 * Holds the energy of an ultimate storage exactly, with the state level that its device gives it,
 * a change count and the highest decimal exponent it held. The part past the fixed 10^300 ceiling
 * is counted in overflows of that ceiling.
 */
public class UltimateEnergyStorage {

    private BigNumber mContainer;
    private int mStateLevel;
    private long mVersion;
    private int mMaxK;

    public UltimateEnergyStorage() {
        this(BigInteger.ZERO);
    }

    public UltimateEnergyStorage(BigInteger energy) {
        mContainer = new BigNumber(energy);
        mMaxK = mContainer.getK();
    }

    /** The live container, not a copy. */
    public BigNumber getContainer() {
        return mContainer;
    }

    public BigInteger getEnergy() {
        return mContainer.toBigInteger();
    }

    public Optional<BigInteger> getExactEnergy() {
        return mContainer.getExactEnergy();
    }

    public void addEnergy(BigNumber energy) {
        mContainer.addEnergy(energy);
        changed();
    }

    public void setEnergy(BigInteger energy) {
        mContainer = new BigNumber(energy);
        changed();
    }

    /** min(stored, max), or 0 for a null or non-positive max; the storage is unchanged. */
    public BigInteger quoteBigInteger(BigInteger max) {
        return max == null || max.signum() <= 0 ? BigInteger.ZERO : getEnergy().min(max);
    }

    public BigInteger extractBigInteger(BigInteger max) {
        BigInteger extracted = quoteBigInteger(max);
        if (extracted.signum() > 0) {
            mContainer.subtract(new BigNumber(extracted));
            changed();
        }
        return extracted;
    }

    public long quoteChunk(long max) {
        return quoteBigInteger(BigInteger.valueOf(max)).longValue();
    }

    public long extractChunk(long max) {
        return extractBigInteger(BigInteger.valueOf(max)).longValue();
    }

    public BigNumber quoteContainer(BigNumber max) {
        return new BigNumber(quoteBigInteger(max == null ? null : max.toBigInteger()));
    }

    public BigNumber extractContainer(BigNumber max) {
        return new BigNumber(extractBigInteger(max == null ? null : max.toBigInteger()));
    }

    /** The part within the fixed ceiling. */
    public BigInteger getDisplayEnergy() {
        return getEnergy().mod(BigNumber.THRESHOLD_1E300_BI);
    }

    public BigInteger getFinalOverflowCount() {
        return getEnergy().divide(BigNumber.THRESHOLD_1E300_BI);
    }

    /** Saturates at Long.MAX_VALUE. */
    public long getOverflowCount() {
        return isInfinite() ? Long.MAX_VALUE : getFinalOverflowCount().longValue();
    }

    public boolean isInfinite() {
        return getFinalOverflowCount().bitLength() >= Long.SIZE;
    }

    public boolean isUncountable() {
        return getExactEnergy().isEmpty();
    }

    public int getStateLevel() {
        return mStateLevel;
    }

    public void setStateLevel(int stateLevel) {
        mStateLevel = stateLevel;
    }

    public ContainerState getContainerState() {
        BigInteger energy = getEnergy();
        return new ContainerState(mVersion, stateMaxK(), mContainer.getM(), mContainer.getK(),
                (int) Math.min(Integer.MAX_VALUE, getOverflowCount()), mContainer.getEnergyLevel(), energy,
                ContainerState.fingerprint(energy));
    }

    /** Takes the amount, change count and highest K of a decoded state; the rest derives from them. */
    public void replaceState(ContainerState state) {
        mContainer = new BigNumber(state.energy());
        mVersion = state.version();
        mMaxK = state.stateMaxK();
    }

    public void writeNBT(CompoundTag tag) {
        CompoundTag state = new CompoundTag();
        state.putLong("version", mVersion);
        state.putInt("state_max_k", stateMaxK());
        state.putString("energy", getEnergy().toString());
        tag.put("container_state", state);
    }

    /** Reads container_state, or else the decimal digits in energy_symbol. */
    public void readNBT(CompoundTag tag) {
        if (tag.contains("container_state")) {
            CompoundTag state = tag.getCompound("container_state");
            mContainer = new BigNumber(new BigInteger(state.getString("energy")));
            mVersion = state.getLong("version");
            mMaxK = state.getInt("state_max_k");
        } else if (tag.contains("energy_symbol")) {
            setEnergy(new BigInteger(tag.getString("energy_symbol")));
        }
    }

    private void changed() {
        mVersion++;
        mMaxK = stateMaxK();
    }

    /** Long amounts added straight to the container change no count, so the current K is taken too. */
    private int stateMaxK() {
        return Math.max(mMaxK, mContainer.getK());
    }
}
