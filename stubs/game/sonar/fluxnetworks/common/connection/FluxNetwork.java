package sonar.fluxnetworks.common.connection;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.device.FluxConnectorHandler;
import sonar.fluxnetworks.common.device.InternalBigNumberTransfer;

/**
 * Stand-in for the base mod's flux network: its devices by type, and the cycle that drives them
 * each server tick. A cycle opens at the start of the tick, so that what the world pushes into
 * plugs during the tick counts in it, and closes at its end.
 */
public class FluxNetwork {

    private final int mNetworkID;
    private final Map<FluxDeviceType, List<FluxConnectorHandler>> mDevices = new EnumMap<>(FluxDeviceType.class);
    private final NetworkStatistics mStatistics = new NetworkStatistics();

    /** A negative id is no network. */
    public FluxNetwork(int networkID) {
        mNetworkID = networkID;
    }

    public boolean isValid() {
        return mNetworkID >= 0;
    }

    public NetworkStatistics getStatistics() {
        return mStatistics;
    }

    public void addDevice(FluxDeviceType type, FluxConnectorHandler handler) {
        mDevices.computeIfAbsent(type, t -> new ArrayList<>()).add(handler);
    }

    public void onStartServerTick() {
        devices().forEach(FluxConnectorHandler::onCycleStart);
    }

    /**
     * Gives each point what it asks for, as BigNumbers and then as longs, from the plugs first and
     * the storages after; what the plugs still hold goes into the storages. Then closes the cycle
     * and counts what came in and went out.
     */
    public void onEndServerTick() {
        List<FluxConnectorHandler> plugs = devices(FluxDeviceType.PLUG);
        List<FluxConnectorHandler> storages = devices(FluxDeviceType.STORAGE);
        List<FluxConnectorHandler> sources = new ArrayList<>(plugs);
        sources.addAll(storages);
        for (FluxConnectorHandler point : devices(FluxDeviceType.POINT)) {
            InternalBigNumberTransfer bigPoint = point.getBigNumberTransfer();
            if (bigPoint != null) {
                BigNumber available = new BigNumber(0L);
                for (FluxConnectorHandler source : sources) {
                    if (source.getBigNumberTransfer() != null)
                        available.addEnergy(source.getBigNumberTransfer().getBufferContainer());
                }
                BigNumber wanted = bigPoint.getBufferContainerRequest(available);
                for (FluxConnectorHandler source : sources) {
                    if (source.getBigNumberTransfer() == null || wanted.isEmpty()) continue;
                    BigNumber moved = source.getBigNumberTransfer().removeFromBufferContainer(wanted);
                    bigPoint.addToBufferContainer(moved);
                    wanted.subtract(moved);
                }
            }
            long wanted = point.getRequest();
            for (FluxConnectorHandler source : sources) {
                long moved = source.removeFromBuffer(Math.min(wanted, source.getRequest()));
                point.addToBuffer(moved);
                wanted -= moved;
            }
        }
        for (FluxConnectorHandler plug : plugs) {
            for (FluxConnectorHandler storage : storages) {
                storage.addToBuffer(plug.removeFromBuffer(plug.getBuffer()));
            }
        }
        BigNumber input = new BigNumber(0L);
        BigNumber output = new BigNumber(0L);
        for (FluxConnectorHandler device : devices()) {
            device.onCycleEnd();
            input.addEnergy(device.drainExternalInput());
            output.addEnergy(device.drainExternalOutput());
            if (device.getBigNumberTransfer() != null)
                output.addEnergy(device.getBigNumberTransfer().drainExternalOutputContainer());
        }
        mStatistics.energyInputContainer = input;
        mStatistics.energyOutputContainer = output;
    }

    private List<FluxConnectorHandler> devices(FluxDeviceType type) {
        return mDevices.getOrDefault(type, List.of());
    }

    private List<FluxConnectorHandler> devices() {
        return mDevices.values().stream().flatMap(List::stream).toList();
    }
}
