/*
 * Tests UltimateFluxConnectorHandler acting as plug, point and storage in one FluxNetwork. Each
 * transfer happens between onStartServerTick and onEndServerTick, and the test then reads each
 * handler's mChange, the network statistics and the ConnectionTransfer records. The second
 * ConnectionTransfer argument is the amount its target asks for each tick, and getHeld totals what
 * it got. FluxConfig.modTransferLimits is shared static state, and each test clears it afterwards.
 */
package sonar.fluxnetworks.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import io.netty.buffer.Unpooled;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.connection.FluxNetwork;

class UltimateFluxConnectorHandlerTest {

    /**
     * The subclass gives the generator the class name Generator, the key that the limit in
     * FluxConfig is put under.
     */
    private static class Generator extends BlockEntity {
    }

    private final FluxNetwork network = new FluxNetwork(1);
    private final TileUltimateFluxStorage storage = new TileUltimateFluxStorage(0);
    /**
     * Fields initialize in order, so network already exists when connector() adds the plug and the
     * point to it.
     */
    private final UltimateFluxConnectorHandler plug = connector(FluxDeviceType.PLUG);
    private final UltimateFluxConnectorHandler point = connector(FluxDeviceType.POINT);

    private UltimateFluxConnectorHandler connector(FluxDeviceType type) {
        UltimateFluxConnectorHandler handler = new UltimateFluxConnectorHandler(0);
        handler.setDeviceType(type);
        network.addDevice(type, handler);
        return handler;
    }

    /**
     * One server tick in which the generator offers the plug the given amount on its NORTH side.
     */
    private void cycle(long offered) {
        network.onStartServerTick();
        plug.receive(offered, Direction.NORTH, false, plug.getLimit());
        network.onEndServerTick();
    }

    @AfterEach
    void clearConfig() {
        // Clears the static limits so a limit put here cannot reach other tests.
        FluxConfig.modTransferLimits.clear();
    }

    @Test
    void plugTakesWithinItsSideLimitAndGivesNothingOut() {
        network.addDevice(FluxDeviceType.STORAGE, storage.getTransferHandler());
        FluxConfig.modTransferLimits.put("Generator", 256L);
        ConnectionTransfer generator = new ConnectionTransfer(new Generator(), new BigNumber(0L), false);
        plug.setTransfer(Direction.NORTH, generator);

        network.onStartServerTick();
        // With the limit at 256, 256 of the 500 offered are taken.
        assertEquals(256, plug.receive(500, Direction.NORTH, false, plug.getLimit()));
        // The limit covers the whole tick, so a second offer in the same tick gets nothing.
        assertEquals(0, plug.receive(500, Direction.NORTH, false, plug.getLimit()));
        assertEquals(0, plug.extract(100, Direction.NORTH, false, Long.MAX_VALUE));
        network.onEndServerTick();

        assertEquals(256, generator.getReceived());
        // By the end of the tick the plug has passed everything it took to the storage, so its own
        // change is 0.
        assertEquals(0, plug.mChange);
        assertEquals(256, storage.getTransferHandler().mChange);
        assertEquals(BigInteger.valueOf(256), storage.getTransferHandler().getStoredEnergyBigInteger());
        assertEquals(256, network.getStatistics().energyInputContainer.getEnergyStoredLong());

        FluxConfig.modTransferLimits.put("Generator", -2L);
        cycle(5000);
        // With the limit at -2 all 5,000 offered go through, so the storage ends at 256 + 5,000 =
        // 5,256.
        assertEquals(5256, storage.getTransferHandler().getStoredEnergyBigInteger().longValue());
    }

    @Test
    void pointServesBigNumberConsumersFirstWithinItsLimits() {
        network.addDevice(FluxDeviceType.STORAGE, storage.getTransferHandler());
        // 10^400 stored means supply never limits this tick.
        storage.getTransferHandler().getUltimateHandler().setEnergy(BigInteger.TEN.pow(400));
        point.setLimit(1000);
        ConnectionTransfer big = new ConnectionTransfer(new BlockEntity(), BigNumber.valueOf(700), true);
        ConnectionTransfer small = new ConnectionTransfer(new BlockEntity(), BigNumber.valueOf(600), false);
        point.setTransfer(Direction.UP, big);
        point.setTransfer(Direction.DOWN, small);

        cycle(0);

        // The consumer with the flag set to true is served first and gets its full 700.
        assertEquals(700, big.getHeld().getEnergyStoredLong());
        // The other consumer gets only what is left of the point's 1,000 limit: 1,000 - 700 = 300.
        assertEquals(300, small.getHeld().getEnergyStoredLong());
        // The point drew 1,300 from the storage but sent out only 1,000, so it keeps 300.
        assertEquals(1300 - 1000, point.mChange);
        assertEquals(-1300, storage.getTransferHandler().mChange);
        assertEquals(1000, network.getStatistics().energyOutputContainer.getEnergyStoredLong());
    }

    @Test
    void storageTakesWhatPointsLeaveAndGivesItBack() {
        network.addDevice(FluxDeviceType.STORAGE, storage.getTransferHandler());
        ConnectionTransfer target = new ConnectionTransfer(new BlockEntity(), BigNumber.valueOf(200), false);
        point.setTransfer(Direction.SOUTH, target);

        // The plug takes 500 and the target asks 200, so the storage takes the 300 left over; plug
        // and point both end the tick even.
        cycle(500);
        assertEquals(300, storage.getTransferHandler().mChange);
        assertEquals(500 - 500, plug.mChange);
        assertEquals(200 - 200, point.mChange);

        cycle(0);
        // With nothing offered, the storage supplies the target's 200, which leaves 300 - 200 =
        // 100 buffered and the target holding 200 + 200 = 400.
        assertEquals(-200, storage.getTransferHandler().mChange);
        assertEquals(100, storage.getTransferHandler().getBuffer());
        assertEquals(400, target.getHeld().getEnergyStoredLong());
    }

    @Test
    void storageKeepsItsContainerThroughTagAndPacket() {
        storage.getTransferHandler().getUltimateHandler().setEnergy(BigInteger.TEN.pow(305));

        CompoundTag tag = new CompoundTag();
        storage.getTransferHandler().writeCustomTag(tag, (byte) 1);
        TileUltimateFluxStorage loaded = new TileUltimateFluxStorage(0);
        loaded.getTransferHandler().readCustomTag(tag, (byte) 1);
        // Flag 1 writes and reads a tag, and the container state, version included, must come back
        // equal.
        assertEquals(storage.getContainerState(), loaded.getContainerState());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        storage.getTransferHandler().writePacketBuffer(buf, (byte) -1);
        TileUltimateFluxStorage client = new TileUltimateFluxStorage(0);
        // Flag -1 goes through the packet buffer instead of a tag.
        client.getTransferHandler().readPacketBuffer(buf, (byte) -1);
        assertEquals(storage.getContainerState(), client.getContainerState());

        CompoundTag longOnly = new CompoundTag();
        longOnly.putLong("energy", -7);
        loaded.getTransferHandler().readCustomTag(longOnly, (byte) 1);
        // A tag holding only a long energy of -7 leaves the buffer at 0, replacing the 10^305
        // loaded earlier.
        assertEquals(0, loaded.getTransferHandler().getBuffer());
    }
}
