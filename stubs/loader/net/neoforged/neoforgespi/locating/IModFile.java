package net.neoforged.neoforgespi.locating;

/** Stand-in for the mod loader's mod file: what a reader hands back for the loader to load. */
public interface IModFile {
}
