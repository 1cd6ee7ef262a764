package net.neoforged.neoforgespi.locating;

/** Stand-in for the mod loader's record of how a mod file was found: here, the reader that read it. */
public record ModFileDiscoveryAttributes(IModFileReader reader) {

    public static final ModFileDiscoveryAttributes DEFAULT = new ModFileDiscoveryAttributes(null);

    public ModFileDiscoveryAttributes withReader(IModFileReader reader) {
        return new ModFileDiscoveryAttributes(reader);
    }
}
