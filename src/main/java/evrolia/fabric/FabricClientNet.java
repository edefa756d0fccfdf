package evrolia.fabric;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_8710;

/** Sends payloads from the client to the server through the client networking API. */
final class FabricClientNet {
    private FabricClientNet() {}

    /**
     * Reached only through the platform bridge's sendToServer.
     */
    static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }
}
