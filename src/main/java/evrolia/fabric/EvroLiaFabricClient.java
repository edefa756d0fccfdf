package evrolia.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import evrolia.storage.CanvasLifecycle;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;
import evrolia.sync.client.XDSyncClient;

/**
 * The Fabric client entrypoint. Registers the client-side packet receivers and
 * tick/disconnect hooks, forwarding into {@link CanvasLifecycle} and
 * {@link XDSyncClient}.
 */
public final class EvroLiaFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Per-tick client work of the canvas lifecycle.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This fires every client tick, including when no world is loaded.
            evrolia.storage.CanvasLifecycle.onClientTickPost();
        });

        // On disconnect, let the canvas lifecycle and the sync client drop their session state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The canvas lifecycle is told before the sync client, so it runs with the sync state
            // still present.
            evrolia.storage.CanvasLifecycle.onLoggingOut();
            evrolia.sync.client.XDSyncClient.onLoggingOut();
        });

        // Receiver-side handlers for payloads sent by the server (S2C).
        ClientPlayNetworking.registerGlobalReceiver(StrokeOpPayload.TYPE,
                (payload, ctx) -> XDSyncClient.handleStrokeBroadcast(payload));

        // Each of these types must also be registered server-to-client in the common entrypoint,
        // or no payload reaches this receiver.
        ClientPlayNetworking.registerGlobalReceiver(ShapeOpPayload.TYPE,
                (payload, ctx) -> XDSyncClient.handleShapeBroadcast(payload));

        ClientPlayNetworking.registerGlobalReceiver(StampOpPayload.TYPE,
                (payload, ctx) -> XDSyncClient.handleStampBroadcast(payload));

        // The manifest normally precedes tile data, which answers a request.
        ClientPlayNetworking.registerGlobalReceiver(TilePayloads.Manifest.TYPE,
                (payload, ctx) -> XDSyncClient.handleManifest(payload));

        ClientPlayNetworking.registerGlobalReceiver(TilePayloads.Data.TYPE,
                (payload, ctx) -> XDSyncClient.handleTileData(payload));
    }
}
