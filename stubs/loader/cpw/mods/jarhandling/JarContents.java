/*
 * Searches each path in turn, folders by file and other paths as zips, returning the first match's
 * URI; an unreadable zip throws.
 */
package cpw.mods.jarhandling;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipFile;

/** Stand-in for the mod loader's JarContents: jars or folders read as one, the first path first. */
public final class JarContents {

    private final List<Path> mPaths;

    private JarContents(List<Path> paths) {
        mPaths = paths;
    }

    public static JarContents of(Collection<Path> paths) {
        return new JarContents(List.copyOf(paths));
    }

    public Path getPrimaryPath() {
        return mPaths.get(0);
    }

    /** The file's URI in the first path that holds it. */
    public Optional<URI> findFile(String name) {
        for (Path path : mPaths) {
            if (Files.isDirectory(path)) {
                Path file = path.resolve(name);
                if (Files.isRegularFile(file)) return Optional.of(file.toUri());
                continue;
            }
            try (ZipFile jar = new ZipFile(path.toFile())) {
                if (jar.getEntry(name) != null) return Optional.of(URI.create("jar:" + path.toUri() + "!/" + name));
            } catch (IOException exception) {
                throw new UncheckedIOException("Cannot read " + path, exception);
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return mPaths.toString();
    }
}
