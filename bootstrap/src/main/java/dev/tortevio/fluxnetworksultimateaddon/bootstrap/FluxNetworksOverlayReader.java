/*
 * Recognises the Flux Networks mod jar during mod discovery, checks it against a fixed SHA-256
 * digest, and hands the loader a single mod file made of that jar plus an overlay jar bundled as a
 * resource. The overlay is copied to a per-digest file under the system temp directory and
 * verified against a digest read from another bundled resource. Its path is cached in a volatile
 * field shared across calls. Every digest check goes through the sha256 helper and compares
 * uppercase hex strings.
 */
package dev.tortevio.fluxnetworksultimateaddon.bootstrap;

import cpw.mods.jarhandling.JarContents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;

import net.neoforged.fml.loading.moddiscovery.readers.JarModsDotTomlModFileReader;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IModFileReader;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

public final class FluxNetworksOverlayReader implements IModFileReader {
    private static final System.Logger LOGGER = System.getLogger(FluxNetworksOverlayReader.class.getName());

    private static final String OFFICIAL_SHA256 =
            "29E511B2D76F85BD247AA213A92BB059ECC037FCC3FED82BAFFCFF97B638D3A6";
    /**
     * Read during class initialisation, so a missing or unreadable resource makes the class fail
     * to load. The value is compared with equals against sha256 output, so the resource must hold
     * uppercase hex.
     */
    private static final String OVERLAY_SHA256 = readOverlayHash();
    private static final String OVERLAY_RESOURCE =
            "/META-INF/fluxnetworks-ultimate-addon/fluxnetworks-overlay.jar";
    private static final String FLUX_MAIN_CLASS = "sonar/fluxnetworks/FluxNetworks.class";

    /**
     * Last verified overlay path; volatile so the unsynchronised fast path in extractOverlay sees
     * a fully published value.
     */
    private static volatile Path extractedOverlay;

    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public IModFile read(JarContents contents, ModFileDiscoveryAttributes attributes) {
        // Jars without the Flux Networks main class are left to other readers by returning null.
        if (contents.findFile(FLUX_MAIN_CLASS).isEmpty()) {
            return null;
        }
        Path candidate = contents.getPrimaryPath();
        // Hashing needs a single file, so a directory-backed candidate is not handled here.
        if (!Files.isRegularFile(candidate)) {
            return null;
        }
        String candidateHash = sha256(candidate);
        // Any jar whose digest differs is rejected with an exception rather than loaded without
        // the overlay.
        if (!OFFICIAL_SHA256.equals(candidateHash)) {
            throw new IllegalStateException(
                    "Flux Networks Ultimate Addon requires the unmodified official "
                            + "FluxNetworks-1.21.1-8.0.0.jar (SHA-256 " + OFFICIAL_SHA256
                            + "), but found " + candidate + " with SHA-256 " + candidateHash);
        }
        Path overlay = extractOverlay();
        // The original jar and the overlay are presented as a single mod file
        JarContents combined = JarContents.of(List.of(candidate, overlay));
        LOGGER.log(System.Logger.Level.INFO,
                "Applying Flux Networks Ultimate Addon overlay to {0}",
                candidate.getFileName());
        // attributes.withReader(this) records this reader on the resulting mod file.
        return JarModsDotTomlModFileReader.createModFile(
                combined, attributes.withReader(this));
    }

    private static Path extractOverlay() {
        // Fast path without the lock; the cached file is rehashed each time, so a copy removed or
        // altered since extraction is rebuilt.
        Path cached = extractedOverlay;
        if (cached != null && Files.isRegularFile(cached)
                && OVERLAY_SHA256.equals(sha256(cached))) {
            return cached;
        }
        synchronized (FluxNetworksOverlayReader.class) {
            // Checked again under the lock because another thread may have finished extraction
            // while this one waited.
            cached = extractedOverlay;
            if (cached != null && Files.isRegularFile(cached)
                    && OVERLAY_SHA256.equals(sha256(cached))) {
                return cached;
            }

            Path directory = Path.of(
                    System.getProperty("java.io.tmpdir"),
                    "fluxnetworks-ultimate-addon");
            // Naming the file by its digest lets a file left by an earlier run be reused when its
            // contents still match, and keeps different overlays apart.
            Path destination = directory.resolve(
                    "fluxnetworks-overlay-" + OVERLAY_SHA256 + ".jar");
            try {
                Files.createDirectories(directory);
                if (!Files.isRegularFile(destination)
                        || !OVERLAY_SHA256.equals(sha256(destination))) {
                    // The payload is written to a temporary file in the same directory and moved
                    // into place only after its digest checks out, so the destination is replaced
                    // only by a complete, verified copy.
                    Path temporary = Files.createTempFile(
                            directory, "overlay-", ".tmp");
                    try (InputStream input = FluxNetworksOverlayReader.class
                            .getResourceAsStream(OVERLAY_RESOURCE)) {
                        if (input == null) {
                            throw new IllegalStateException(
                                    "Missing embedded Flux Networks overlay payload");
                        }
                        Files.copy(input, temporary,
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                    String actualHash = sha256(temporary);
                    if (!OVERLAY_SHA256.equals(actualHash)) {
                        Files.deleteIfExists(temporary);
                        throw new IllegalStateException(
                                "Embedded Flux Networks overlay is corrupt: expected "
                                        + OVERLAY_SHA256 + ", found " + actualHash);
                    }
                    try {
                        // Keeping the temporary file in the same directory keeps the move on one
                        // file system. If the atomic move fails with an IOException, the plain
                        // move below is tried.
                        Files.move(temporary, destination,
                                StandardCopyOption.ATOMIC_MOVE,
                                StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException ignored) {
                        // Fall back to a plain move where atomic moves are not supported
                        Files.move(temporary, destination,
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(
                        "Cannot extract the Flux Networks overlay payload", exception);
            }
            // Set only after the destination exists and matched its digest, so later calls start
            // from a verified path.
            extractedOverlay = destination;
            return destination;
        }
    }

    private static String readOverlayHash() {
        try (InputStream input = FluxNetworksOverlayReader.class
                .getResourceAsStream("/META-INF/fluxnetworks-ultimate-addon/overlay.sha256")) {
            if (input == null) {
                throw new IllegalStateException("Missing embedded Flux Networks overlay hash");
            }
            // Trimming drops a trailing newline or surrounding spaces from the digest text.
            return new String(input.readAllBytes(), StandardCharsets.US_ASCII).trim();
        } catch (IOException exception) {
            throw new UncheckedIOException(
                    "Cannot read the embedded Flux Networks overlay hash", exception);
        }
    }

    private static String sha256(Path path) {
        try (InputStream input = Files.newInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Streams in 64 KiB chunks so large jars are hashed without loading them whole; the
            // loop ends when read returns -1.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
            // The 32 digest bytes become 64 uppercase hex characters, the same form as the
            // constants they are compared with.
            return HexFormat.of().withUpperCase().formatHex(digest.digest());
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot hash " + path, exception);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 is unavailable", exception);
        }
    }

    @Override
    public String toString() {
        // Human-readable name for this reader wherever it is printed.
        return "Flux Networks Ultimate overlay";
    }
}
