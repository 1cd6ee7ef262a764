package sonar.fluxnetworks.api.device;

/** Stand-in for the base mod's device types. */
public enum FluxDeviceType {
    PLUG, POINT, STORAGE
}
