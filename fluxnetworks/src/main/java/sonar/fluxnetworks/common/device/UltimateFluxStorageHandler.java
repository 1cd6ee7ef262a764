/*
 * Every method forwards to the single storage created in a constructor. Callers that fetch
 * getEnergyStorage or getContainer therefore act on the same state as these methods. The connector
 * handler relies on this: it reads the container's long view for its buffer, quotes before
 * extracting, and refunds unsent energy back into the same storage.
 */
package sonar.fluxnetworks.common.device;

import java.math.BigInteger;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.device.energy.UltimateEnergyStorage;
import sonar.fluxnetworks.common.device.energy.container.ContainerState;

/**
 * Ultimate storage handler wrapping an {@link UltimateEnergyStorage}. Long helpers are
 * precision-boundary adapters; the other operations work on {@link BigNumber} or BigInteger.
 */
public class UltimateFluxStorageHandler {

    /**
     * Never replaced; setContainerState, setEnergy and readCustomTag change its contents in place.
     */
    private final UltimateEnergyStorage mEnergyStorage;

    public UltimateFluxStorageHandler() {
        mEnergyStorage = new UltimateEnergyStorage();
    }

    /**
     * Starts the storage with the given amount instead of the default.
     */
    public UltimateFluxStorageHandler(BigInteger initialEnergy) {
        mEnergyStorage = new UltimateEnergyStorage(initialEnergy);
    }

    // KNOWN long conversion boundary
    public void addEnergyLong(long energy) {
        // Non-positive amounts are ignored; positive ones go straight into the container rather
        // than through the storage's addEnergy.
        if (energy > 0) mEnergyStorage.getContainer().addEnergy(energy);
    }

    public void addEnergyContainer(BigNumber energy) {
        // Null or non-positive amounts are ignored.
        if (energy == null || energy.signum() <= 0) return;
        mEnergyStorage.addEnergy(energy);
    }

    // KNOWN long conversion boundary
    public long quoteChunk(long max) {
        // Reports what could be taken without removing anything; the connector calls this before
        // extractChunk to size an offer.
        return mEnergyStorage.quoteChunk(max);
    }

    public BigNumber quoteContainer(BigNumber amount) {
        return mEnergyStorage.quoteContainer(amount);
    }

    public BigNumber extractContainer(BigNumber amount) {
        return mEnergyStorage.extractContainer(amount);
    }

    public BigInteger quoteBigInteger(BigInteger max) {
        return mEnergyStorage.quoteBigInteger(max);
    }

    // KNOWN long conversion boundary
    public long extractChunk(long max) {
        // Returns the amount actually removed, which the connector counts and refunds against.
        return mEnergyStorage.extractChunk(max);
    }

    public BigInteger extractBigInteger(BigInteger max) {
        return mEnergyStorage.extractBigInteger(max);
    }

    public Optional<BigInteger> getExactStoredEnergy() {
        return mEnergyStorage.getExactEnergy();
    }

    public UltimateEnergyStorage getEnergyStorage() {
        return mEnergyStorage;
    }

    public BigInteger getStoredEnergyBigInteger() {
        return mEnergyStorage.getEnergy();
    }

    public BigInteger getMaxEnergyBigInteger() {
        // A fixed ceiling, independent of what is stored.
        return BigNumber.THRESHOLD_1E300_BI;
    }

    public BigInteger getDisplayEnergyBigInteger() {
        return mEnergyStorage.getDisplayEnergy();
    }

    public int getStateLevel() {
        return mEnergyStorage.getStateLevel();
    }

    public long getOverflowCount() {
        return mEnergyStorage.getOverflowCount();
    }

    public BigInteger getFinalOverflowCount() {
        return mEnergyStorage.getFinalOverflowCount();
    }

    public BigNumber getContainer() {
        // Returns the live container; the connector deep-copies it before changing a value it will
        // pass on.
        return mEnergyStorage.getContainer();
    }

    public ContainerState getContainerState() {
        return mEnergyStorage.getContainerState();
    }

    public void setContainerState(ContainerState state) {
        // Replaces the storage's state with one decoded from a packet.
        mEnergyStorage.replaceState(state);
    }

    public void setEnergy(BigInteger energy) {
        mEnergyStorage.setEnergy(energy);
    }

    public void writeCustomTag(@Nonnull CompoundTag tag) {
        // NBT layout is decided by the storage; readCustomTag must be given a tag written this
        // way.
        mEnergyStorage.writeNBT(tag);
    }

    public void readCustomTag(@Nonnull CompoundTag tag) {
        mEnergyStorage.readNBT(tag);
    }

    public boolean isInfinite() {
        return mEnergyStorage.isInfinite();
    }

    public boolean isUncountable() {
        return mEnergyStorage.isUncountable();
    }
}
