/*
 * Runs one network of a storage, a plug and a point for the given number of ticks, then prints
 * what moved and round-trips the storage through a tag and a packet before drawing its screen. The
 * start energy is parsed through BigDecimal, so exponent forms such as 2E310 are accepted, while a
 * value with a fractional part throws.
 */
package example;

import java.math.BigDecimal;
import java.math.BigInteger;

import io.netty.buffer.Unpooled;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.client.gui.GuiUltimateFluxStorage;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.FluxNetwork;
import sonar.fluxnetworks.common.device.ConnectionTransfer;
import sonar.fluxnetworks.common.device.TileUltimateFluxStorage;
import sonar.fluxnetworks.common.device.UltimateFluxConnectorHandler;

/**
 * The game's part, no more: a storage, a plug and a point in one network; a generator offers the
 * plug energy each tick and the point's target takes its share. After the cycles, the storage is
 * saved and loaded, synced to a client copy, and its home screen is ticked and drawn.
 * Arguments: offered a tick, taken a tick, cycles, the storage's starting energy (e.g. 2E310).
 */
public final class GameExample {

    public static void main(String[] args) {
        long offered = Long.parseLong(args[0]);
        long taken = Long.parseLong(args[1]);
        int cycles = Integer.parseInt(args[2]);
        BigInteger start = new BigDecimal(args[3]).toBigIntegerExact();

        FluxNetwork network = new FluxNetwork(1);
        TileUltimateFluxStorage storage = new TileUltimateFluxStorage(0);
        storage.getTransferHandler().getUltimateHandler().setEnergy(start);
        UltimateFluxConnectorHandler plug = new UltimateFluxConnectorHandler(0);
        plug.setDeviceType(FluxDeviceType.PLUG);
        ConnectionTransfer generator = new ConnectionTransfer(new BlockEntity(), new BigNumber(0L), false);
        plug.setTransfer(Direction.NORTH, generator);
        UltimateFluxConnectorHandler point = new UltimateFluxConnectorHandler(0);
        point.setDeviceType(FluxDeviceType.POINT);
        ConnectionTransfer consumer = new ConnectionTransfer(new BlockEntity(), BigNumber.valueOf(taken), false);
        point.setTransfer(Direction.SOUTH, consumer);
        network.addDevice(FluxDeviceType.PLUG, plug);
        network.addDevice(FluxDeviceType.POINT, point);
        network.addDevice(FluxDeviceType.STORAGE, storage.getTransferHandler());

        for (int i = 0; i < cycles; i++) {
            network.onStartServerTick();
            plug.receive(offered, Direction.NORTH, false, plug.getLimit());
            network.onEndServerTick();
        }
        System.out.println("plug took from the generator: " + generator.getReceived() + " FE");
        System.out.println("point's target holds: " + consumer.getHeld().toCalculationString());
        System.out.println("network input: " + network.getStatistics().energyInputContainer.toCalculationString()
                + "/t, output: " + network.getStatistics().energyOutputContainer.toCalculationString() + "/t");
        System.out.println("storage: " + storage.getContainer().toCalculationString()
                + ", energy level " + storage.getContainerState().towerHeight()
                + ", overflow count " + storage.getTransferHandler().getOverflowCount());

        CompoundTag tag = new CompoundTag();
        storage.getTransferHandler().writeCustomTag(tag, (byte) 1);
        TileUltimateFluxStorage loaded = new TileUltimateFluxStorage(0);
        loaded.getTransferHandler().readCustomTag(tag, (byte) 1);
        System.out.println("loaded from its tag: " + loaded.getContainer().toCalculationString());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        storage.getTransferHandler().writePacketBuffer(buf, (byte) -1);
        TileUltimateFluxStorage client = new TileUltimateFluxStorage(0);
        client.getTransferHandler().readPacketBuffer(buf, (byte) -1);
        System.out.println("client copy: " + client.getContainer().toCalculationString());

        GuiUltimateFluxStorage screen = new GuiUltimateFluxStorage(new FluxMenu(1, client, network), new Player());
        screen.init(427, 240);
        for (int i = 0; i < 20; i++) screen.tick();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0f);
        System.out.println("home screen:");
        graphics.drawn.forEach(line -> System.out.println("  " + line));
    }
}
