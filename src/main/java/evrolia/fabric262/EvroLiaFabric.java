/*
 * Connects the mod's common drawing-sync code to Fabric on the server side. It installs a platform
 * bridge that sends payloads through Fabric networking and registers the codec for each sync
 * payload in the direction it travels. It then routes incoming payloads and player and server
 * lifecycle events to the static ServerDrawings handlers. Payload types are registered before any
 * receiver that uses them.
 */
package evrolia.fabric262;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import evrolia.EvroLia;
import evrolia.platform.XDPlatform;
import evrolia.platform.XDPlatformBridge;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;
import evrolia.sync.server.ServerDrawings;

/** Fabric common entrypoint. */
public final class EvroLiaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // The bridge is installed first so common code can send through XDPlatform.
        // Server-to-client sends call Fabric directly, while client-to-server sends go through
        // FabricClientNet.
        XDPlatform.install(new XDPlatformBridge() {
            @Override
            public void sendToServer(CustomPacketPayload payload) {
                FabricClientNet.send(payload);
            }

            @Override
            public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
                ServerPlayNetworking.send(player, payload);
            }

            // Fabric reports true only when the player's client has registered this payload type,
            // so callers can skip players who cannot receive it.
            @Override
            public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
                return ServerPlayNetworking.canSend(player, type);
            }
        });

        // Payload type registration — both sides, before any receivers.
        PayloadTypeRegistry.serverboundPlay().register(StrokeOpPayload.TYPE, StrokeOpPayload.CODEC);
        // Stroke, shape and stamp ops are registered in both directions because clients submit
        // them and the client entrypoint also receives them from the server.
        PayloadTypeRegistry.clientboundPlay().register(StrokeOpPayload.TYPE, StrokeOpPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShapeOpPayload.TYPE, ShapeOpPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShapeOpPayload.TYPE, ShapeOpPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StampOpPayload.TYPE, StampOpPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StampOpPayload.TYPE, StampOpPayload.CODEC);
        // Tile sync is one-directional per type: manifest and data go only to clients, and
        // requests come only from clients.
        PayloadTypeRegistry.clientboundPlay().register(TilePayloads.Manifest.TYPE, TilePayloads.Manifest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TilePayloads.Request.TYPE, TilePayloads.Request.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TilePayloads.Data.TYPE, TilePayloads.Data.CODEC);

        // Server-side receivers.
        ServerPlayNetworking.registerGlobalReceiver(StrokeOpPayload.TYPE,
                (payload, context) -> ServerDrawings.handleStroke(payload, context.player()));
        // Each receiver passes the sending player taken from the networking context, so the
        // handlers know who submitted the op or request.
        ServerPlayNetworking.registerGlobalReceiver(ShapeOpPayload.TYPE,
                (payload, context) -> ServerDrawings.handleShape(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(StampOpPayload.TYPE,
                (payload, context) -> ServerDrawings.handleStamp(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(TilePayloads.Request.TYPE,
                (payload, context) -> ServerDrawings.handleTileRequest(payload, context.player()));

        // Both joining the server and changing dimension call onPlayerReady, so the same
        // per-player setup runs at login and after every level change.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerDrawings.onPlayerReady(handler.player));
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(
                (player, origin, destination) ->
                        ServerDrawings.onPlayerReady(player));

        // Work on the tick runs after each server tick. Stop handling runs while the server is
        // shutting down.
        ServerTickEvents.END_SERVER_TICK.register(ServerDrawings::onServerTickPost);
        ServerLifecycleEvents.SERVER_STOPPING.register(ServerDrawings::onServerStopping);

        // The log message marks that all registrations above have completed.
        EvroLia.LOGGER.info("Xaero's Drawings initializing (Fabric)");
    }
}
