/*
 * Connects the shared drawing code to Fabric on the server side. First it installs one stateless
 * bridge that sends payloads through the Fabric networking calls. Next it registers each payload
 * type with its codec, once for each direction it travels. It then attaches receivers that pass
 * the op and tile-request payloads, along with the sending player, to ServerDrawings. Last it
 * hooks player join, world change, tick and stopping events to ServerDrawings.
 */
package evrolia.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import evrolia.EvroLia;
import evrolia.platform.XDPlatform;
import evrolia.platform.XDPlatformBridge;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;
import evrolia.sync.server.ServerDrawings;

/**
 * The Fabric server entrypoint. Installs the Fabric {@link XDPlatform} bridge,
 * registers the packet types and server-side receivers, and hooks the player,
 * tick and lifecycle events into {@link ServerDrawings}.
 */
public final class EvroLiaFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Installing the bridge before anything else is registered puts it in place before any
        // handler below can run and send through it.
        XDPlatform.install(new XDPlatformBridge() {
            @Override
            public void sendToServer(class_8710 payload) {
                FabricClientNet.send(payload);
            }

            @Override
            public void sendToPlayer(class_3222 player, class_8710 payload) {
                ServerPlayNetworking.send(player, payload);
            }

            // This asks Fabric whether the player's client has declared that it can receive this
            // payload type, so a caller can skip sending when the answer is false.
            @Override
            public boolean canSendToPlayer(class_3222 player, class_8710.class_9154<?> type) {
                return ServerPlayNetworking.canSend(player, type);
            }
        });

        // Payload type registry; op payloads travel both ways, tile payloads one way each.
        PayloadTypeRegistry.playC2S().register(StrokeOpPayload.TYPE, StrokeOpPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StrokeOpPayload.TYPE, StrokeOpPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(ShapeOpPayload.TYPE, ShapeOpPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShapeOpPayload.TYPE, ShapeOpPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(StampOpPayload.TYPE, StampOpPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StampOpPayload.TYPE, StampOpPayload.CODEC);

        // The tile exchange is split by direction: the server sends Manifest and Data, and only
        // Request comes back from clients, where handleTileRequest below receives it.
        PayloadTypeRegistry.playS2C().register(TilePayloads.Manifest.TYPE, TilePayloads.Manifest.CODEC);
        PayloadTypeRegistry.playC2S().register(TilePayloads.Request.TYPE, TilePayloads.Request.CODEC);
        PayloadTypeRegistry.playS2C().register(TilePayloads.Data.TYPE, TilePayloads.Data.CODEC);

        // Server-side receivers.
        ServerPlayNetworking.registerGlobalReceiver(StrokeOpPayload.TYPE,
                (payload, ctx) -> ServerDrawings.handleStroke(payload, ctx.player()));

        ServerPlayNetworking.registerGlobalReceiver(ShapeOpPayload.TYPE,
                (payload, ctx) -> ServerDrawings.handleShape(payload, ctx.player()));

        ServerPlayNetworking.registerGlobalReceiver(StampOpPayload.TYPE,
                (payload, ctx) -> ServerDrawings.handleStamp(payload, ctx.player()));

        // Each receiver passes ctx.player(), the player whose connection delivered the payload, so
        // ServerDrawings knows who sent each op or request.
        ServerPlayNetworking.registerGlobalReceiver(TilePayloads.Request.TYPE,
                (payload, ctx) -> ServerDrawings.handleTileRequest(payload, ctx.player()));

        // A player is ready for drawing data when joining and after changing world.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerDrawings.onPlayerReady(handler.field_14140));
        // Both events call the same onPlayerReady, so it runs again on every dimension change and
        // not only once per session.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) ->
                ServerDrawings.onPlayerReady(player));

        // Fabric passes the running server to onServerTickPost once at the end of every server
        // tick.
        ServerTickEvents.END_SERVER_TICK.register(ServerDrawings::onServerTickPost);

        // This fires when shutdown begins, before players are disconnected.
        ServerLifecycleEvents.SERVER_STOPPING.register(ServerDrawings::onServerStopping);

        EvroLia.LOGGER.info("Xaero's Drawings initializing (Fabric)");
    }
}
