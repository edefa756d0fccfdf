/*
 * Holds the mod id and one static logger shared across the mod; the class cannot be instantiated.
 */
package evrolia;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod id and shared logger.
 */
public final class EvroLia {
    public static final String MOD_ID = "evrolia";
    public static final Logger LOGGER = LoggerFactory.getLogger("Xaero's Drawings");

    private EvroLia() {
    }
}
