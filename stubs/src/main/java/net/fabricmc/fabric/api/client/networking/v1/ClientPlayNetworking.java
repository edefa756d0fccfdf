/** Stand-in for Fabric API's client networking: receivers and sends go through the host's connection. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import xdhost.Channels;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                              PlayPayloadHandler<T> handler) {
        // The handler's Context has no members here, unlike Fabric's, which offers the client and
        // a response sender.
        return Channels.clientReceiver(type, payload -> handler.receive(payload, new Context() { }));
    }

    public static void send(CustomPacketPayload payload) {
        Channels.sendToServer(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
