package sonar.fluxnetworks.common.connection;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for the base mod's menu: the device that it was opened for, and that device's network. */
public class FluxMenu {

    public final int containerId;
    public final BlockEntity mProvider;
    public final FluxNetwork mNetwork;

    public FluxMenu(int containerId, BlockEntity provider, FluxNetwork network) {
        this.containerId = containerId;
        mProvider = provider;
        mNetwork = network;
    }
}
