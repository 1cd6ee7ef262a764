package sonar.fluxnetworks.common.device;

import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * The BigNumber side of a device's transfer handler. The network moves energy through these on
 * devices whose handler supports BigNumber transfers.
 */
public interface InternalBigNumberTransfer {

    /** A copy of the buffer. */
    BigNumber getBufferContainer();

    void addToBufferContainer(BigNumber energy);

    /** Removes at most maximum and returns what was removed. */
    BigNumber removeFromBufferContainer(BigNumber maximum);

    /** What the device asks for beyond its buffer, out of what is available. */
    BigNumber getBufferContainerRequest(BigNumber available);

    long getBufferContainerRequestLong();

    /** Hands over the BigNumber output sent since the last call, and resets it. */
    BigNumber drainExternalOutputContainer();
}
