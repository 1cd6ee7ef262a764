package net.neoforged.neoforgespi.locating;

import cpw.mods.jarhandling.JarContents;

/**
 * Stand-in for the mod loader's mod-file reader, found through ServiceLoader. read returns null to
 * leave the contents to other readers.
 */
public interface IModFileReader {

    IModFile read(JarContents contents, ModFileDiscoveryAttributes attributes);

    int getPriority();
}
