/*
 * Sets up the client side. It forwards each end of a client tick to the canvas lifecycle and, on
 * disconnect, tells both the canvas and sync client to log out. It registers receivers that pass
 * the clientbound payload types to XDSyncClient handlers. These receivers mirror the clientbound
 * codecs registered by the common entrypoint.
 */
package evrolia.fabric262;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import evrolia.storage.CanvasLifecycle;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;
import evrolia.sync.client.XDSyncClient;

/** Fabric client entrypoint — hooks client lifecycle events and registers receivers. */
public final class EvroLiaFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Runs after each client tick, whether or not the client is connected to a world.
        ClientTickEvents.END_CLIENT_TICK.register(client ->
                CanvasLifecycle.onClientTickPost());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Canvas state is handled before sync client state when leaving a server.
            CanvasLifecycle.onLoggingOut();
            XDSyncClient.onLoggingOut();
        });

        // Handlers receive only the payload, and the networking context is not passed on.
        ClientPlayNetworking.registerGlobalReceiver(StrokeOpPayload.TYPE,
                (payload, context) -> XDSyncClient.handleStrokeBroadcast(payload));
        ClientPlayNetworking.registerGlobalReceiver(ShapeOpPayload.TYPE,
                (payload, context) -> XDSyncClient.handleShapeBroadcast(payload));
        ClientPlayNetworking.registerGlobalReceiver(StampOpPayload.TYPE,
                (payload, context) -> XDSyncClient.handleStampBroadcast(payload));
        // Manifest and tile data answer the tile requests the client sends to the server.
        ClientPlayNetworking.registerGlobalReceiver(TilePayloads.Manifest.TYPE,
                (payload, context) -> XDSyncClient.handleManifest(payload));
        ClientPlayNetworking.registerGlobalReceiver(TilePayloads.Data.TYPE,
                (payload, context) -> XDSyncClient.handleTileData(payload));
    }
}
