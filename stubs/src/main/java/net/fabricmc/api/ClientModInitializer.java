/** Stand-in for Fabric Loader's client entrypoint. */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
