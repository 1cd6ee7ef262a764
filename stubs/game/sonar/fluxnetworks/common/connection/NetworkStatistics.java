package sonar.fluxnetworks.common.connection;

import sonar.fluxnetworks.api.energy.BigNumber;

/** Stand-in for the base mod's network statistics: the energy that came in and went out in the last cycle. */
public class NetworkStatistics {

    public BigNumber energyInputContainer = new BigNumber(0L);
    public BigNumber energyOutputContainer = new BigNumber(0L);
}
