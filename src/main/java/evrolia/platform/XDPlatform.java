package evrolia.platform;

/**
 * Holds the active {@link XDPlatformBridge}. Installed from the loader entrypoint at mod
 * construction.
 */
public final class XDPlatform {
    private static XDPlatformBridge bridge;

    private XDPlatform() {}

    /**
     * Plain static field, so a later install replaces the earlier bridge.
     */
    public static void install(XDPlatformBridge impl) {
        bridge = impl;
    }

    /** Null until the loader entrypoint has installed a bridge. */
    public static XDPlatformBridge bridge() {
        return bridge;
    }
}
