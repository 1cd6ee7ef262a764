package net.neoforged.fml.loading.moddiscovery.readers;

import cpw.mods.jarhandling.JarContents;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

/** Stand-in for the mod loader's reader of mod jars: makes a mod file of the contents, as they were found. */
public final class JarModsDotTomlModFileReader {

    private JarModsDotTomlModFileReader() {
    }

    public static IModFile createModFile(JarContents contents, ModFileDiscoveryAttributes attributes) {
        return new ModFile(contents, attributes);
    }

    private record ModFile(JarContents contents, ModFileDiscoveryAttributes attributes) implements IModFile {
    }
}
