package example;

import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;

import cpw.mods.jarhandling.JarContents;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IModFileReader;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

/**
 * The mod loader's part, no more: finds the readers through ServiceLoader and has each read every
 * jar or folder named on the command line.
 */
public final class LoaderExample {

    public static void main(String[] args) {
        for (IModFileReader reader : ServiceLoader.load(IModFileReader.class)) {
            for (String arg : args) {
                try {
                    IModFile file = reader.read(JarContents.of(List.of(Path.of(arg))), ModFileDiscoveryAttributes.DEFAULT);
                    System.out.println(reader + " read " + arg + ": " + file);
                } catch (RuntimeException exception) {
                    System.out.println(reader + " stopped at " + arg + ": " + exception.getMessage());
                }
            }
        }
    }
}
