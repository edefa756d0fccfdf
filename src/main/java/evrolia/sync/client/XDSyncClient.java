/*
 * Client half of a drawing canvas that the server owns. It stays off until a remote server, not an
 * integrated one, sends a manifest. It then requests each listed tile for the dimension the world
 * map shows, rebuilds tile data that arrives in numbered parts into PNG bytes, and installs the
 * decoded tiles into the local DrawingSession canvas. Local edits are forwarded as stroke, shape
 * and stamp operations, and operations the server relays from other players are painted with the
 * same rasterizers after clamping layer and size. The sync flag, the manifests and the half-built
 * tiles are shared static state, and onLoggingOut resets all of it.
 */
package evrolia.sync.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;

import evrolia.EvroLia;
import evrolia.canvas.BrushRasterizer;
import evrolia.canvas.DrawingCanvas;
import evrolia.canvas.DrawingLayer;
import evrolia.canvas.DrawingSession;
import evrolia.canvas.DrawingTile;
import evrolia.canvas.ShapeRasterizer;
import evrolia.canvas.Stamp;
import evrolia.platform.XDPlatform;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;
import evrolia.util.XDIds;

/**
 * Client side of server-authoritative sync mode. Inert until a server manifest arrives.
 * Tiles are then requested from the server, and edits are submitted as compact
 * operations while the server applies and redistributes them.
 */
public final class XDSyncClient {
    /**
     * Set only by handleManifest and cleared only by onLoggingOut; every send and receive method
     * returns early while it is false.
     */
    private static boolean syncMode;
    /**
     * Latest tile list per dimension, replaced by each new manifest and reused by onCanvasSwitched
     * to request tiles again.
     */
    private static final Map<ResourceKey<Level>, List<TilePayloads.TileRef>> manifests = new HashMap<>();
    /**
     * Parts received so far per tile, keyed by "dimension/layer/rx/rz"; a slot stays null until
     * its part arrives.
     */
    private static final Map<String, byte[][]> partialTiles = new HashMap<>();

    private XDSyncClient() {
    }

    public static boolean active() {
        return syncMode;
    }

    // ---- send edits ----

    public static void sendStroke(int layer, int argb, int brushSize, List<Long> points) {
        if (!syncMode || points.isEmpty()) {
            return;
        }
        ResourceKey<Level> dim = viewedDimension();
        if (dim == null) {
            return;
        }
        // Points past StrokeOpPayload.MAX_POINTS are dropped rather than split, because
        // ServerDrawings.handleStroke rejects longer arrays outright.
        long[] packed = new long[Math.min(points.size(), StrokeOpPayload.MAX_POINTS)];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = points.get(i);
        }
        XDPlatform.bridge().sendToServer(new StrokeOpPayload(dim, layer, argb, brushSize, packed));
    }

    public static void sendShape(int layer, int argb, int thickness, ShapeRasterizer.Kind kind,
                                 int x0, int z0, int x1, int z1) {
        if (!syncMode) {
            return;
        }
        ResourceKey<Level> dim = viewedDimension();
        if (dim == null) {
            return;
        }
        XDPlatform.bridge().sendToServer(
                new ShapeOpPayload(dim, layer, argb, thickness, kind, x0, z0, x1, z1));
    }

    public static void sendStamp(int layer, int argb, int size, Stamp stamp, int x, int z) {
        if (!syncMode) {
            return;
        }
        ResourceKey<Level> dim = viewedDimension();
        if (dim == null) {
            return;
        }
        XDPlatform.bridge().sendToServer(
                new StampOpPayload(dim, layer, argb, size, stamp.maskSize(), stamp.packBits(), x, z));
    }

    /**
     * Returns null when there is no map session, no processor or no current dimension id, and send
     * methods then send nothing. Receive handlers call equals with this result, which is false for
     * null, so broadcasts are ignored while no map is open.
     */
    private static ResourceKey<Level> viewedDimension() {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null) {
            return null;
        }
        MapProcessor processor = session.getMapProcessor();
        if (processor == null || processor.getCurrentDimId() == null) {
            return null;
        }
        return processor.getDimensionIdForFolder(processor.getCurrentDimId());
    }

    // ---- receive ----

    public static void handleManifest(TilePayloads.Manifest payload) {
        // Sync mode only applies when connected to a remote server, not an integrated one.
        if (Minecraft.getInstance().isLocalServer()) {
            return;
        }
        syncMode = true;
        manifests.put(payload.dimension(), payload.tiles());
        // Tiles are requested only if this manifest's dimension is the one shown; otherwise the
        // list waits in manifests for onCanvasSwitched.
        requestTilesIfCurrent(payload.dimension());
    }

    public static void handleTileData(TilePayloads.Data payload) {
        if (!syncMode) {
            return;
        }
        // For example, layer 1 at rx -2, rz 3 gives "<dimension id>/1/-2/3", so parts of different
        // tiles never share a buffer.
        String key = XDIds.dimensionId(payload.dimension()) + "/" + payload.layer()
                + "/" + payload.rx() + "/" + payload.rz();
        // The array is sized from totalParts of the first part to arrive for this key, and parts
        // with an index outside it are ignored.
        byte[][] parts = partialTiles.computeIfAbsent(key, k -> new byte[payload.totalParts()][]);
        if (payload.part() < 0 || payload.part() >= parts.length) {
            return;
        }
        parts[payload.part()] = payload.bytes();
        // Returns while any slot is still empty; a repeated part just overwrites its slot.
        for (byte[] part : parts) {
            if (part == null) {
                return;
            }
        }
        // Removed before joining, so a later delivery of the same tile starts with a fresh buffer.
        partialTiles.remove(key);
        int total = 0;
        for (byte[] part : parts) {
            total += part.length;
        }
        // Example: parts of 30000 and 1200 bytes give a 31200-byte PNG, with the second part
        // copied at offset 30000.
        byte[] png = new byte[total];
        int off = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, png, off, part.length);
            off += part.length;
        }
        applyTile(payload.dimension(), payload.layer(), payload.rx(), payload.rz(), png);
    }

    public static void handleStrokeBroadcast(StrokeOpPayload payload) {
        if (!syncMode) {
            return;
        }
        if (!payload.dimension().equals(viewedDimension())) {
            return;
        }
        long[] points = payload.points();
        if (points.length == 0) {
            return;
        }
        // Size is clamped to 1..64, as in ServerDimensionCanvas.applyStroke, and the layer is
        // clamped into 0..LAYER_COUNT-1 rather than rejected.
        int size = Math.max(1, Math.min(64, payload.brushSize()));
        DrawingLayer layer = DrawingSession.canvas().layer(
                Math.max(0, Math.min(DrawingCanvas.LAYER_COUNT - 1, payload.layer())));
        int px = StrokeOpPayload.pointX(points[0]);
        int pz = StrokeOpPayload.pointZ(points[0]);
        // The first point is stamped on its own so that a single-point stroke still paints; each
        // later point is joined to the one before by a line.
        BrushRasterizer.stamp(layer, px, pz, size, payload.argb());
        for (int i = 1; i < points.length; i++) {
            int x = StrokeOpPayload.pointX(points[i]);
            int z = StrokeOpPayload.pointZ(points[i]);
            BrushRasterizer.line(layer, px, pz, x, z, size, payload.argb());
            px = x;
            pz = z;
        }
    }

    public static void handleShapeBroadcast(ShapeOpPayload payload) {
        if (!syncMode) {
            return;
        }
        if (!payload.dimension().equals(viewedDimension())) {
            return;
        }
        // The same extent check that ServerDrawings.handleShape applies before painting and
        // relaying.
        if (!payload.validExtent()) {
            return;
        }
        DrawingLayer layer = DrawingSession.canvas().layer(
                Math.max(0, Math.min(DrawingCanvas.LAYER_COUNT - 1, payload.layer())));
        ShapeRasterizer.shape(layer, payload.kind(), payload.x0(), payload.z0(), payload.x1(), payload.z1(),
                Math.max(1, Math.min(64, payload.thickness())), payload.argb());
    }

    public static void handleStampBroadcast(StampOpPayload payload) {
        if (!syncMode || !payload.valid()) {
            return;
        }
        if (!payload.dimension().equals(viewedDimension())) {
            return;
        }
        DrawingLayer layer = DrawingSession.canvas().layer(
                Math.max(0, Math.min(DrawingCanvas.LAYER_COUNT - 1, payload.layer())));
        // Stamp size is clamped to 4..64, the same range the server's applyStamp uses.
        ShapeRasterizer.stamp(layer, payload.unpackMask(), payload.maskSize(), payload.x(), payload.z(),
                Math.max(4, Math.min(64, payload.size())), payload.argb());
    }

    private static void applyTile(ResourceKey<Level> dim, int layer, int rx, int rz, byte[] png) {
        // Ignore tiles for a dimension the player is no longer viewing.
        if (!dim.equals(viewedDimension())) {
            return;
        }
        try {
            NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
            // A PNG that is not exactly DrawingTile.SIZE square is closed and discarded so its
            // native memory is released.
            if (image.getWidth() != DrawingTile.SIZE || image.getHeight() != DrawingTile.SIZE) {
                image.close();
                return;
            }
            // The layer index is clamped as in the broadcast handlers; the image is handed to the
            // new DrawingTile and not closed here.
            DrawingSession.canvas()
                    .layer(Math.max(0, Math.min(DrawingCanvas.LAYER_COUNT - 1, layer)))
                    .putTile(rx, rz, new DrawingTile(image));
        } catch (IOException e) {
            EvroLia.LOGGER.error("Failed to decode synced tile {}/{}/{}", layer, rx, rz, e);
        }
    }

    // ---- lifecycle ----

    /** Re-requests the manifest's tiles for the viewed dimension after a canvas switch. */
    public static void onCanvasSwitched() {
        if (!syncMode) {
            return;
        }
        ResourceKey<Level> dim = viewedDimension();
        if (dim != null) {
            requestTilesIfCurrent(dim);
        }
    }

    /**
     * Sends one Request per manifest entry, and the server answers each with Data parts that
     * handleTileData reassembles.
     */
    private static void requestTilesIfCurrent(ResourceKey<Level> dim) {
        List<TilePayloads.TileRef> refs = manifests.get(dim);
        if (refs == null || !dim.equals(viewedDimension())) {
            return;
        }
        for (TilePayloads.TileRef ref : refs) {
            XDPlatform.bridge().sendToServer(
                    new TilePayloads.Request(dim, ref.layer(), ref.rx(), ref.rz()));
        }
    }

    /**
     * Clearing partialTiles drops any tile still missing parts, so nothing half-received carries
     * over into the next connection.
     */
    public static void onLoggingOut() {
        syncMode = false;
        manifests.clear();
        partialTiles.clear();
    }
}
