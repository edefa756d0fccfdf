package evrolia.fabric262;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client-side send via Fabric networking, kept in its own class so client-only types stay out of common code. */
final class FabricClientNet {
    private FabricClientNet() {
    }

    static void send(CustomPacketPayload payload) {
        // Reached only through the bridge's sendToServer, so only client code loads this class.
        ClientPlayNetworking.send(payload);
    }
}
