/*
 * Tests the mod-file reader that ServiceLoader finds on the test classpath, and the overlay jar
 * packed as a resource. The first test builds jars and a folder in a temporary directory and
 * checks that the reader returns null for anything it leaves alone. It also checks that the reader
 * throws for a jar that holds the Flux Networks main class but has an unaccepted hash. The second
 * test checks that the embedded overlay matches its stored SHA-256 and lists the entries it must
 * and must not contain.
 */
package dev.tortevio.fluxnetworksultimateaddon.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import cpw.mods.jarhandling.JarContents;
import net.neoforged.neoforgespi.locating.IModFileReader;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FluxNetworksOverlayReaderTest {

    private static final String MAIN_CLASS = "sonar/fluxnetworks/FluxNetworks.class";

    @TempDir
    Path dir;

    private static String sha256(byte[] bytes) throws NoSuchAlgorithmException {
        // Upper-case hex, so the result can be compared directly with the reader's message and the
        // stored hash file.
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    /**
     * Every jar made here holds one entry with the same three bytes, so a jar's hash depends only
     * on its entry name.
     */
    private Path jar(String name, String entry) throws IOException {
        Path jar = dir.resolve(name);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(new byte[]{1, 2, 3});
        }
        return jar;
    }

    @Test
    void leavesOtherJarsAndFoldersAndStopsAtAnUnofficialBuild() throws Exception {
        // orElseThrow fails the test when no reader is registered as a service.
        IModFileReader reader = ServiceLoader.load(IModFileReader.class).findFirst().orElseThrow();
        Path plain = jar("plain.jar", "a/B.class");
        // createDirectories returns folder/sonar/fluxnetworks, and two getParent calls climb back
        // to folder, so MAIN_CLASS resolves inside it.
        Path folder = Files.createDirectories(dir.resolve("folder/sonar/fluxnetworks")).getParent().getParent();
        Files.write(folder.resolve(MAIN_CLASS), new byte[]{1});
        Path unofficial = jar("flux.jar", MAIN_CLASS);

        assertNull(reader.read(JarContents.of(List.of(plain)), ModFileDiscoveryAttributes.DEFAULT));
        // A directory is left alone even when it holds the main class.
        assertNull(reader.read(JarContents.of(List.of(folder)), ModFileDiscoveryAttributes.DEFAULT));
        // This jar holds the main class, but its bytes give a hash the reader does not accept, so
        // reading it throws instead of returning null.
        IllegalStateException stop = assertThrows(IllegalStateException.class,
                () -> reader.read(JarContents.of(List.of(unofficial)), ModFileDiscoveryAttributes.DEFAULT));
        // Only the message's tail is checked: the path and the upper-case hash of the jar's bytes.
        assertTrue(stop.getMessage().endsWith(
                "but found " + unofficial + " with SHA-256 " + sha256(Files.readAllBytes(unofficial))));
    }

    @Test
    void embedsTheOverlayWithItsHashAndNoStandIns() throws Exception {
        byte[] overlay;
        String hash;
        try (InputStream jar = getClass().getResourceAsStream("/META-INF/fluxnetworks-ultimate-addon/fluxnetworks-overlay.jar");
             InputStream sha = getClass().getResourceAsStream("/META-INF/fluxnetworks-ultimate-addon/overlay.sha256")) {
            assertNotNull(jar);
            overlay = jar.readAllBytes();
            // trim drops any trailing newline in the hash file.
            hash = new String(sha.readAllBytes(), StandardCharsets.US_ASCII).trim();
        }
        // The stored hash must be the upper-case hex digest of the embedded jar's exact bytes.
        assertEquals(sha256(overlay), hash);

        List<String> entries = new ArrayList<>();
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(overlay))) {
            // The loop collects each entry name until getNextJarEntry returns null at the end of
            // the stream.
            for (JarEntry entry; (entry = in.getNextJarEntry()) != null; ) entries.add(entry.getName());
        }
        assertTrue(entries.contains("sonar/fluxnetworks/api/energy/BigNumber.class"));
        assertTrue(entries.contains("assets/fluxnetworks_ultimate/lang/en_us.json"));
        // No entry may sit under net/, and the overlay must not carry its own FluxConnectorHandler
        // class.
        assertTrue(entries.stream().noneMatch(name -> name.startsWith("net/")
                || name.equals("sonar/fluxnetworks/common/device/FluxConnectorHandler.class")));
    }
}
