/*
 * This class registers the mod's six payload types and wires each one to an XDSyncClient handler
 * on the client or a ServerDrawings handler on the server. Stroke, shape and stamp operations
 * travel in both directions. On the client they go to the broadcast handlers; on the server they
 * go to ServerDrawings along with the sending player. Tile sync uses three payloads: a manifest
 * sent to clients, a request sent to the server, and tile data sent to clients.
 */
package evrolia.neoforge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;
import evrolia.sync.client.XDSyncClient;
import evrolia.sync.server.ServerDrawings;

/**
 * NeoForge payload registration. Every channel is registered optional, so a peer without
 * the mod can still connect.
 */
@EventBusSubscriber(modid = "evrolia")
public final class NeoNetwork {

    private NeoNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string "1" is the version shared by every payload below; changing it affects
        // compatibility between peers that both have the mod.
        PayloadRegistrar registrar = event.registrar("1").optional();

        // DirectionalPayloadHandler takes the client-side handler first and the server-side
        // handler second.
        registrar.playBidirectional(StrokeOpPayload.TYPE, StrokeOpPayload.CODEC,
            new DirectionalPayloadHandler<>(
                (payload, ctx) -> XDSyncClient.handleStrokeBroadcast(payload),
                (payload, ctx) -> {
                    // The context player is used only if it is a ServerPlayer; otherwise the
                    // payload is dropped without a call or any error.
                    if (ctx.player() instanceof ServerPlayer sender) {
                        ServerDrawings.handleStroke(payload, sender);
                    }
                }));

        registrar.playBidirectional(ShapeOpPayload.TYPE, ShapeOpPayload.CODEC,
            new DirectionalPayloadHandler<>(
                (payload, ctx) -> XDSyncClient.handleShapeBroadcast(payload),
                (payload, ctx) -> {
                    if (ctx.player() instanceof ServerPlayer sender) {
                        ServerDrawings.handleShape(payload, sender);
                    }
                }));

        registrar.playBidirectional(StampOpPayload.TYPE, StampOpPayload.CODEC,
            new DirectionalPayloadHandler<>(
                (payload, ctx) -> XDSyncClient.handleStampBroadcast(payload),
                (payload, ctx) -> {
                    if (ctx.player() instanceof ServerPlayer sender) {
                        ServerDrawings.handleStamp(payload, sender);
                    }
                }));

        // Manifest and Data are registered only toward clients and Request only toward the server,
        // so each needs just one handler.
        registrar.playToClient(TilePayloads.Manifest.TYPE, TilePayloads.Manifest.CODEC,
            (payload, ctx) -> XDSyncClient.handleManifest(payload));
        registrar.playToServer(TilePayloads.Request.TYPE, TilePayloads.Request.CODEC,
            (payload, ctx) -> {
                if (ctx.player() instanceof ServerPlayer sender) {
                    ServerDrawings.handleTileRequest(payload, sender);
                }
            });
        registrar.playToClient(TilePayloads.Data.TYPE, TilePayloads.Data.CODEC,
            (payload, ctx) -> XDSyncClient.handleTileData(payload));
    }
}
