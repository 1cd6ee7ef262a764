package sonar.fluxnetworks.register;

import sonar.fluxnetworks.common.connection.FluxNetwork;

/**
 * Stand-in for the base mod's messages from the client to the server. There is no server here:
 * it counts the network updates that were asked for.
 */
public final class ClientMessages {

    public static int sUpdateNetworkRequests;

    private ClientMessages() {
    }

    public static void updateNetwork(int token, FluxNetwork network, byte type) {
        sUpdateNetworkRequests++;
    }
}
