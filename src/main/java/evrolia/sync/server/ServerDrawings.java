/*
 * Keeps one instance per server in a static concurrent map, and each instance creates a
 * ServerDimensionCanvas per dimension on first use, stored under the world's
 * "data/xaeros-drawings" folder. Incoming stroke, shape and stamp operations are checked
 * (dedicated server, existing level, limits per kind), painted into the dimension's canvas, then
 * relayed to every other player whose connection accepts that payload type. Tile requests are
 * answered with the tile's PNG split into parts that the client reassembles, and a manifest sent
 * when a player becomes ready tells the client which tiles exist. Dirty tiles are saved every
 * SAVE_INTERVAL_TICKS ticks and once more when the server stops.
 */
package evrolia.sync.server;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import evrolia.canvas.DrawingCanvas;
import evrolia.platform.XDPlatform;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;
import evrolia.util.XDIds;

/**
 * Server-side registry, one per MinecraftServer: holds an authoritative
 * {@link ServerDimensionCanvas} per dimension, paints incoming ops, relays them to other
 * players and periodically saves dirty tiles.
 */
public final class ServerDrawings {
    /**
     * Entries are removed in onServerStopping, which also stops the periodic save for that server.
     */
    private static final Map<MinecraftServer, ServerDrawings> INSTANCES = new ConcurrentHashMap<>();
    private static final int SAVE_INTERVAL_TICKS = 6000; // 5 minutes

    private final MinecraftServer server;
    /**
     * Guarded by this instance's lock through the synchronized dimension and saveAll.
     */
    private final Map<ResourceKey<Level>, ServerDimensionCanvas> dimensions = new HashMap<>();
    private int saveTicker;

    private ServerDrawings(MinecraftServer server) {
        this.server = server;
    }

    public static ServerDrawings get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, ServerDrawings::new);
    }

    public synchronized ServerDimensionCanvas dimension(ResourceKey<Level> dim) {
        // The first access to a dimension builds its canvas, which reads all its tiles from disk
        // before returning.
        return dimensions.computeIfAbsent(dim, d -> new ServerDimensionCanvas(dirFor(d)));
    }

    private Path dirFor(ResourceKey<Level> dim) {
        // Example: "minecraft:overworld" becomes "minecraft_overworld"; characters such as / \ | ?
        // * are then also replaced, so the id stays a single folder name.
        String name = XDIds.dimensionId(dim).replace(':', '_').replaceAll("[<>:\"/\\\\|?*]", "_");
        return server.getWorldPath(LevelResource.ROOT)
                .resolve("data").resolve("xaeros-drawings").resolve(name);
    }

    private synchronized void saveAll() {
        dimensions.values().forEach(ServerDimensionCanvas::saveDirty);
    }

    // ---- packet application ----

    public static void handleStroke(StrokeOpPayload payload, ServerPlayer sender) {
        MinecraftServer server = validOpServer(sender, payload.dimension());
        if (server == null) {
            return;
        }
        if (payload.layer() < 0 || payload.layer() >= DrawingCanvas.LAYER_COUNT) {
            return;
        }
        // Empty or over-limit point arrays are dropped whole; the client's truncation to
        // MAX_POINTS keeps its strokes inside this limit.
        if (payload.points().length == 0 || payload.points().length > StrokeOpPayload.MAX_POINTS) {
            return;
        }
        get(server).dimension(payload.dimension()).applyStroke(payload);
        // Relayed only after painting; the sender is skipped, and the others paint the same
        // payload in XDSyncClient.handleStrokeBroadcast.
        broadcastToOthers(server, sender, payload);
    }

    public static void handleShape(ShapeOpPayload payload, ServerPlayer sender) {
        MinecraftServer server = validOpServer(sender, payload.dimension());
        if (server == null) {
            return;
        }
        if (!payload.validExtent()) {
            return;
        }
        get(server).dimension(payload.dimension()).applyShape(payload);
        broadcastToOthers(server, sender, payload);
    }

    public static void handleStamp(StampOpPayload payload, ServerPlayer sender) {
        MinecraftServer server = validOpServer(sender, payload.dimension());
        if (server == null) {
            return;
        }
        get(server).dimension(payload.dimension()).applyStamp(payload);
        broadcastToOthers(server, sender, payload);
    }

    /**
     * Returns null on integrated servers and for dimensions with no loaded level, so callers
     * ignore the operation.
     */
    private static MinecraftServer validOpServer(ServerPlayer sender, ResourceKey<Level> dimension) {
        MinecraftServer server = sender.level().getServer();
        if (server == null || !server.isDedicatedServer()) {
            return null;
        }
        if (server.getLevel(dimension) == null) {
            return null;
        }
        return server;
    }

    private static void broadcastToOthers(MinecraftServer server, ServerPlayer sender, CustomPacketPayload payload) {
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            // Players whose connection cannot receive this payload type are skipped.
            if (other != sender && XDPlatform.bridge().canSendToPlayer(other, payload.type())) {
                XDPlatform.bridge().sendToPlayer(other, payload);
            }
        }
    }

    // ---- tile fetch ----

    public static void handleTileRequest(TilePayloads.Request payload, ServerPlayer sender) {
        MinecraftServer server = sender.level().getServer();
        if (server == null || !server.isDedicatedServer()) {
            return;
        }
        if (server.getLevel(payload.dimension()) == null) {
            return;
        }
        byte[] png = get(server).dimension(payload.dimension())
                .encodeTile(payload.layer(), payload.rx(), payload.rz());
        // Unknown or empty tiles get no reply.
        if (png == null) {
            return;
        }
        // Split the PNG into parts of at most 30000 bytes each.
        int totalParts = Math.max(1, (png.length + TilePayloads.PART_SIZE - 1) / TilePayloads.PART_SIZE);
        for (int part = 0; part < totalParts; part++) {
            int from = part * TilePayloads.PART_SIZE;
            byte[] chunk = Arrays.copyOfRange(png, from, Math.min(from + TilePayloads.PART_SIZE, png.length));
            XDPlatform.bridge().sendToPlayer(sender, new TilePayloads.Data(payload.dimension(), payload.layer(),
                    payload.rx(), payload.rz(), part, totalParts, chunk));
        }
    }

    // ---- lifecycle ----

    /** Sends the current dimension manifest so the client can fetch tiles on demand. */
    public static void onPlayerReady(ServerPlayer player) {
        sendManifest(player);
    }

    private static void sendManifest(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null || !server.isDedicatedServer()) {
            return;
        }
        if (!XDPlatform.bridge().canSendToPlayer(player, TilePayloads.Manifest.TYPE)) {
            return;
        }
        // The manifest covers only the player's current dimension, and building it may load that
        // dimension's tiles from disk.
        ResourceKey<Level> dim = player.level().dimension();
        XDPlatform.bridge().sendToPlayer(player,
                new TilePayloads.Manifest(dim, get(server).dimension(dim).manifest()));
    }

    public static void onServerTickPost(MinecraftServer server) {
        if (!server.isDedicatedServer()) {
            return;
        }
        ServerDrawings instance = INSTANCES.get(server);
        if (instance == null) {
            return;
        }
        // The counter grows once per tick and only after an instance exists for this server.
        if (++instance.saveTicker >= SAVE_INTERVAL_TICKS) {
            instance.saveTicker = 0;
            instance.saveAll();
        }
    }

    public static void onServerStopping(MinecraftServer server) {
        // Removed before saving, so ticks after this find no instance and no longer save.
        ServerDrawings instance = INSTANCES.remove(server);
        if (instance != null) {
            instance.saveAll();
        }
    }
}
