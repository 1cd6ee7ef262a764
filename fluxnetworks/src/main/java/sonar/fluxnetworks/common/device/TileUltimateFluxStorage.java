/*
 * The block entity of an ultimate storage wraps one UltimateFluxConnectorHandler that is marked as
 * a STORAGE device. Its container and container state are both read through that handler's
 * ultimate handler, so the block entity keeps no energy of its own.
 */
package sonar.fluxnetworks.common.device;

import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.device.energy.container.ContainerState;

/**
 * The block entity of an ultimate flux storage. Its energy lives in its transfer handler.
 */
public class TileUltimateFluxStorage extends BlockEntity {

    private final UltimateFluxConnectorHandler mHandler;

    /**
     * energyState is passed unchanged to the handler.
     */
    public TileUltimateFluxStorage(int energyState) {
        mHandler = new UltimateFluxConnectorHandler(energyState);
        mHandler.setDeviceType(FluxDeviceType.STORAGE);
    }

    public UltimateFluxConnectorHandler getTransferHandler() {
        return mHandler;
    }

    public BigNumber getContainer() {
        return mHandler.getUltimateHandler().getContainer();
    }

    public ContainerState getContainerState() {
        return mHandler.getUltimateHandler().getContainerState();
    }
}
