package sonar.fluxnetworks;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the base mod's config: the values that the addon reads, at their defaults. */
public final class FluxConfig {

    /** A connector's transfer limit a cycle. */
    public static long defaultLimit = 1_000_000;
    /** The limit a cycle for one target that no key of modTransferLimits matches. */
    public static long defaultTransferLimit = Long.MAX_VALUE;
    /** Class-name parts to a target's limit a cycle, in insertion order; -2 means unlimited. */
    public static final Map<String, Long> modTransferLimits = new LinkedHashMap<>();

    private FluxConfig() {
    }
}
