/*
 * Keeps a flux plug or point's buffer in arbitrary-precision storage instead of a plain long, and
 * moves energy through it each cycle. onCycleStart resets the counters. For points, it also sums
 * into desired what the long-based targets could accept. During the cycle, receive, extract and
 * the buffer add/remove methods change the storage and add to received or removed, clamping at
 * Long.MAX_VALUE. onCycleEnd pushes stored energy to BigNumber receivers first and then to long
 * targets. It then records received minus removed in mChange. Per-side limits come from config
 * entries matched against the target's class name.
 */
package sonar.fluxnetworks.common.device;

import java.math.BigInteger;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.device.energy.container.ContainerState;

public class UltimateFluxConnectorHandler extends FluxConnectorHandler implements InternalBigNumberTransfer {

    /**
     * Holds all of this connector's energy; getBuffer and the container methods read from it.
     */
    private final UltimateFluxStorageHandler ultimateHandler = new UltimateFluxStorageHandler();
    /**
     * Passed to the storage as its state level in the constructor and never changed.
     */
    private final int energyState;
    /**
     * Stays null until setDeviceType is called; while null, receive and extract both proceed and
     * getRequest reports the buffer.
     */
    private FluxDeviceType deviceType;

    private long desired; // what the point's long-based targets can accept this cycle

    // device perspective record
    private long received; // handled as energy input
    private long removed; // handled as energy output

    /**
     * Collects what sendToBigNumberConsumers delivered until drainExternalOutputContainer hands it
     * off.
     */
    private BigNumber externalOutputContainer = new BigNumber(0L);

    public UltimateFluxConnectorHandler(int energyState) {
        this.energyState = energyState;
        ultimateHandler.getEnergyStorage().setStateLevel(energyState);
        setLimit(FluxConfig.defaultLimit);
    }

    public void setDeviceType(FluxDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public int getEnergyState() {
        return energyState;
    }

    public UltimateFluxStorageHandler getUltimateHandler() {
        return ultimateHandler;
    }

    public BigInteger getStoredEnergyBigInteger() {
        return ultimateHandler.getStoredEnergyBigInteger();
    }

    public int getStateLevel() {
        return ultimateHandler.getStateLevel();
    }

    public long getOverflowCount() {
        return ultimateHandler.getOverflowCount();
    }

    public boolean isInfinite() {
        return ultimateHandler.isInfinite();
    }

    public boolean isUncountable() {
        return ultimateHandler.isUncountable();
    }

    @Override
    public long getBuffer() {
        return ultimateHandler.getContainer().getEnergyStoredLong();
    }

    @Override
    public long getRequest() {
        if (deviceType == FluxDeviceType.POINT) {
            // With limit 1000 and desired 1500 this returns 1000; with the limit disabled it
            // returns 1500.
            return getDisableLimit() ? desired : Math.min(desired, getLimit());
        }
        // Any device type other than a point reports its stored long amount here.
        return getBuffer();
    }

    @Override
    public BigNumber getBufferContainer() {
        return ultimateHandler.getContainer().deepCopy();
    }

    @Override
    public void addToBufferContainer(BigNumber energy) {
        if (energy == null || energy.isEmpty()) return;
        // The storage receives a copy rather than the caller's object.
        var accepted = energy.deepCopy();
        ultimateHandler.addEnergyContainer(accepted);
        // Only the long view of the amount counts toward the cycle's received total.
        received = saturatingAdd(received, accepted.getEnergyStoredLong());
    }

    @Override
    public BigNumber removeFromBufferContainer(BigNumber maximum) {
        if (maximum == null || maximum.isEmpty()) return new BigNumber(0L);
        // The caller's maximum is copied before the storage sees it.
        var extracted = ultimateHandler.extractContainer(maximum.deepCopy());
        // What left counts toward removed, saturating like every other output path.
        removed = saturatingAdd(removed, extracted.getEnergyStoredLong());
        return extracted;
    }

    @Override
    public BigNumber getBufferContainerRequest(BigNumber available) {
        if (deviceType != FluxDeviceType.POINT || available == null || available.signum() <= 0)
            return new BigNumber(0L);
        var buffered = ultimateHandler.getContainer().deepCopy();
        var remaining = buffered.deepCopy();
        remaining.addEnergy(available);

        if (!getDisableLimit()) {
            long budget = remainingCycleBudget(received, getLimit());
            if (budget <= 0) return new BigNumber(0L);
            remaining = remaining.quote(BigNumber.valueOf(budget));
        }

        var requested = new BigNumber(0L);
        // mTransfers is indexed by side; slots may be null and are skipped.
        for (var transfer : mTransfers) {
            if (transfer == null || !transfer.hasBigNumberReceiver() || remaining.isEmpty()) continue;
            var accepted = transfer.send(remaining, true);
            if (!accepted.isEmpty()) {
                requested.addEnergy(accepted);
                remaining.subtract(accepted);
            }
        }
        // The buffered energy will also go to receivers, so only the shortfall is asked of the
        // network.
        requested.subtract(buffered);
        return requested;
    }

    @Override
    public long getBufferContainerRequestLong() {
        if (deviceType != FluxDeviceType.POINT) return 0;
        // Feeds the limit, or Long.MAX_VALUE when the limit is disabled, in as the available
        // amount and converts the result to long.
        var maximum = BigNumber.valueOf(getDisableLimit() ? Long.MAX_VALUE : getLimit());
        return getBufferContainerRequest(maximum).getEnergyStoredLong();
    }

    @Override
    public BigNumber drainExternalOutputContainer() {
        // The container is swapped for a fresh one, so each delivered amount is returned only
        // once.
        var output = externalOutputContainer;
        externalOutputContainer = new BigNumber(0L);
        return output;
    }

    @Override
    protected boolean supportsBigNumberTransfers() {
        return true;
    }

    @Override
    public void onCycleStart() {
        mChange = 0;
        received = 0;
        removed = 0;
        // Every side's transfer gets its own cycle reset before desired is recomputed from them.
        for (var transfer : mTransfers) {
            if (transfer != null) transfer.onCycleStart();
        }

        if (deviceType == FluxDeviceType.POINT) {
            desired = 0;
            for (var transfer : mTransfers) {
                // Only long-based targets count here, each simulated with its per-target limit;
                // BigNumber receivers are handled by getBufferContainerRequest.
                if (transfer != null && !transfer.hasBigNumberReceiver()) {
                    long canSend = transfer.send(getTransferLimitForTarget(transfer.getTarget()), true);
                    desired = saturatingAdd(desired, canSend);
                }
            }
        }
    }

    @Override
    public void onCycleEnd() {
        if (deviceType == FluxDeviceType.POINT) {
            // BigNumber receivers are served first, and their output adds to removed, so long
            // targets share only what budget is left.
            sendToBigNumberConsumers();
            long remaining = remainingCycleBudget(removed, Long.MAX_VALUE);
            for (var transfer : mTransfers) {
                if (transfer == null || transfer.hasBigNumberReceiver() || remaining <= 0) continue;
                // Quotes the storage for the smaller of the remaining budget and the target limit,
                // simulates the send, extracts the accepted part, then really sends. Whatever the
                // target does not take goes back to storage. Example: remaining 1000, target limit
                // 400, storage 300: offered 300. If the target accepts 250 but actually takes 200,
                // then 50 is refunded, remaining becomes 800 and removed grows by 200.
                long offered = ultimateHandler.quoteChunk(Math.min(remaining, getTransferLimitForTarget(transfer.getTarget())));
                if (offered <= 0) continue;
                long accepted = transfer.send(offered, true);
                if (accepted <= 0) continue;
                long reserved = ultimateHandler.extractChunk(Math.min(offered, accepted));
                if (reserved <= 0) continue;
                long sent = transfer.send(reserved, false);
                if (sent < reserved) {
                    ultimateHandler.addEnergyLong(reserved - sent);
                }
                remaining -= sent;
                removed = saturatingAdd(removed, sent);
                recordExternalOutput(sent);
            }
        }
        // Net flow for the cycle, clamped at Long.MIN_VALUE; the counters are cleared afterwards.
        mChange = saturatingDifference(received, removed);
        received = 0;
        removed = 0;
    }

    /**
     * Uses the same quote, reserve, send and refund steps for BigNumber receivers. The budget is
     * recomputed from removed on each side. The loop stops entirely once storage is empty or the
     * budget is used up.
     */
    private void sendToBigNumberConsumers() {
        for (var transfer : mTransfers) {
            if (transfer == null || !transfer.hasBigNumberReceiver()) continue;
            var available = ultimateHandler.getContainer().deepCopy();
            if (available.isEmpty()) return;
            if (!getDisableLimit()) {
                long budget = remainingCycleBudget(removed, getLimit());
                if (budget <= 0) return;
                available = available.quote(BigNumber.valueOf(budget));
            }
            var accepted = transfer.send(available, true);
            if (accepted.isEmpty()) continue;
            var reserved = ultimateHandler.extractContainer(accepted);
            if (reserved.isEmpty()) continue;
            var sent = transfer.send(reserved, false);
            // Energy is extracted before the real send, so any shortfall must be put back or it
            // would be lost.
            if (sent.compareTo(reserved) < 0) {
                // put back the part the target did not take
                var refund = reserved.deepCopy();
                refund.subtract(sent);
                ultimateHandler.addEnergyContainer(refund);
            }
            if (!sent.isEmpty()) {
                removed = saturatingAdd(removed, sent.getEnergyStoredLong());
                externalOutputContainer.addEnergy(sent);
            }
        }
    }

    /**
     * Points refuse input. bufferLimiter caps the stored amount, and the side's cycle budget caps
     * the rest. Example: bufferLimiter 1000, buffer 800, maxReceive 500, limit 1000, received 0:
     * room is 200, so 200 is accepted.
     */
    public long receive(long maxReceive, @Nonnull Direction side, boolean simulate, long bufferLimiter) {
        if (deviceType == FluxDeviceType.POINT || maxReceive <= 0) return 0;

        long current = getBuffer();
        if (bufferLimiter <= current) return 0;

        long room = bufferLimiter - current;
        var transfer = mTransfers[side.get3DDataValue()];
        // A side with no transfer falls back to the config default limit.
        long sideLimit = getTransferLimitForTarget(transfer == null ? null : transfer.getTarget());
        long accepted = Math.min(maxReceive, Math.min(room, remainingCycleBudget(received, sideLimit)));
        if (accepted <= 0) return 0;
        // Simulation returns before any state changes.
        if (simulate) return accepted;

        ultimateHandler.addEnergyLong(accepted);
        received = saturatingAdd(received, accepted);
        recordExternalInput(accepted);
        if (transfer != null) transfer.receive(accepted);
        return accepted;
    }

    public long extract(long maxExtract, @Nonnull Direction side, boolean simulate, long bufferLimiter) {
        // Plugs refuse extraction; the amount is capped by the side's budget left after removed.
        if (deviceType == FluxDeviceType.PLUG || maxExtract <= 0) return 0;

        var transfer = mTransfers[side.get3DDataValue()];
        long sideLimit = getTransferLimitForTarget(transfer == null ? null : transfer.getTarget());
        long toExtract = Math.min(maxExtract, remainingCycleBudget(removed, sideLimit));
        long extracted = simulate ? ultimateHandler.quoteChunk(toExtract) : ultimateHandler.extractChunk(toExtract);
        // Only a real, non-zero extraction counts toward removed and external output.
        if (!simulate && extracted > 0) {
            removed = saturatingAdd(removed, extracted);
            recordExternalOutput(extracted);
        }
        return extracted;
    }

    @Override
    public void addToBuffer(long energy) {
        // Non-positive amounts are ignored and are not counted.
        if (energy <= 0) return;
        ultimateHandler.addEnergyLong(energy);
        received = saturatingAdd(received, energy);
    }

    @Override
    public long removeFromBuffer(long energy) {
        if (energy <= 0) return 0;
        // May return less than requested if storage holds less.
        long extracted = ultimateHandler.extractChunk(energy);
        removed = saturatingAdd(removed, extracted);
        return extracted;
    }

    @Override
    public void writeCustomTag(@Nonnull CompoundTag tag, byte type) {
        super.writeCustomTag(tag, type);
        // The long view is always written; the full container is written only for the type codes
        // below.
        tag.putLong("energy", getBuffer());
        if (hasPersistentContainer(type)) ultimateHandler.writeCustomTag(tag);
    }

    @Override
    public void readCustomTag(@Nonnull CompoundTag tag, byte type) {
        super.readCustomTag(tag, type);
        if (!hasPersistentContainer(type)) return;
        // Container keys take priority. An older plain "energy" tag is used otherwise, with
        // negative values clamped to zero.
        if (tag.contains("container_state") || tag.contains("energy_symbol")) {
            ultimateHandler.readCustomTag(tag);
        } else if (tag.contains("energy")) {
            ultimateHandler.setEnergy(BigInteger.valueOf(Math.max(0, tag.getLong("energy"))));
        }
    }

    @Override
    public void writePacketBuffer(@Nonnull FriendlyByteBuf buf, byte type) {
        super.writePacketBuffer(buf, type);
        // Type -1 packets append the full container state after the base fields; readPacketBuffer
        // decodes in the same order.
        if (type == -1) ContainerState.STREAM_CODEC.encode(buf, ultimateHandler.getContainerState());
    }

    @Override
    public void readPacketBuffer(@Nonnull FriendlyByteBuf buf, byte type) {
        super.readPacketBuffer(buf, type);
        if (type == -1) {
            ultimateHandler.setContainerState(ContainerState.STREAM_CODEC.decode(buf));
        }
    }

    private static boolean hasPersistentContainer(byte type) {
        // Type codes whose tags carry the full container state.
        return type == 1 || type == 11 || type == 15;
    }

    private static long getTransferLimitForTarget(@Nullable BlockEntity target) {
        // Returns the first config entry whose key appears, ignoring case, in the target's class
        // name, so entry order decides when several keys match. A value of -2 is turned into
        // Long.MAX_VALUE.
        if (target == null) return FluxConfig.defaultTransferLimit;
        String className = target.getClass().getName().toLowerCase();
        for (Map.Entry<String, Long> entry : FluxConfig.modTransferLimits.entrySet()) {
            if (className.contains(entry.getKey().toLowerCase())) {
                return entry.getValue() == -2L ? Long.MAX_VALUE : entry.getValue();
            }
        }
        return FluxConfig.defaultTransferLimit;
    }

    private long remainingCycleBudget(long transferred, long targetLimit) {
        // Example: limit 500, target limit 400, transferred 150 gives 250; transferred 400 or more
        // gives 0. With the limit disabled only the target limit applies.
        long cycleLimit = getDisableLimit() ? targetLimit : Math.min(getLimit(), targetLimit);
        return transferred >= cycleLimit ? 0 : cycleLimit - transferred;
    }

    private static long saturatingAdd(long current, long amount) {
        // Clamps to Long.MAX_VALUE when a positive amount would overflow; non-positive amounts are
        // added as they are.
        return amount > 0 && current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount;
    }

    private static long saturatingDifference(long positive, long negative) {
        // Clamps to Long.MIN_VALUE when subtracting a positive amount would underflow.
        return negative > 0 && positive < Long.MIN_VALUE + negative ? Long.MIN_VALUE : positive - negative;
    }
}
