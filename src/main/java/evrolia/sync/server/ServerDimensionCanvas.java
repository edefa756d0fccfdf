/*
 * Holds one dimension's drawing on the server as three layers of 512×512 ARGB int tiles, keyed by
 * region coordinates packed into a long. Stroke, shape and stamp operations are painted through a
 * PixelSink that creates tiles on demand, counts non-zero pixels per tile and marks changed tiles
 * dirty. manifest and encodeTile expose only tiles with painted pixels, encodeTile as PNG bytes.
 * The constructor loads "layer<N>/r.<rx>.<rz>.png" files from the directory, and saveDirty writes
 * changed tiles back or deletes emptied ones. The public methods lock the instance, so painting,
 * encoding and saving never interleave.
 */
package evrolia.sync.server;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import evrolia.EvroLia;
import evrolia.canvas.BrushRasterizer;
import evrolia.canvas.PixelSink;
import evrolia.canvas.ShapeRasterizer;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;

/**
 * Authoritative in-memory canvas for one dimension on a dedicated server, stored as raw
 * ARGB tiles. Tiles are loaded from disk when the canvas is created and dirty tiles are
 * written back as PNG files by {@link #saveDirty()}.
 */
public final class ServerDimensionCanvas {
    /**
     * Example: "r.-1.2.png" matches with groups "-1" and "2", giving rx -1, rz 2.
     */
    private static final Pattern TILE_NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.png");

    public static final int SIZE = 512;
    /**
     * SHIFT and MASK follow from SIZE 512 = 2^9: world x 1000 gives region 1 (1000 >> 9) and
     * column 488 (1000 & 511); x -1 gives region -1 and column 511, because the arithmetic shift
     * rounds down.
     */
    private static final int SHIFT = 9;
    private static final int MASK = 511;
    private static final int LAYER_COUNT = 3;

    /**
     * paintedPixels counts non-zero argb entries and decides whether the tile is listed, encoded
     * or saved; dirty means changed since the last successful save.
     */
    static final class ServerTile {
        final int[] argb = new int[SIZE * SIZE];
        int paintedPixels;
        boolean dirty;
    }

    @SuppressWarnings("unchecked")
    private final Long2ObjectOpenHashMap<ServerTile>[] layers = new Long2ObjectOpenHashMap[LAYER_COUNT];
    private final Path dir;

    public ServerDimensionCanvas(Path dir) {
        this.dir = dir;
        for (int i = 0; i < layers.length; i++) {
            layers[i] = new Long2ObjectOpenHashMap<>();
        }
        load();
    }

    /**
     * rz goes in the high 32 bits and rx in the low 32, masked so a negative rx cannot sign-extend
     * over rz: rx -1, rz 0 gives 0x00000000FFFFFFFF, and an int cast gives back -1.
     */
    private static long key(int rx, int rz) {
        return ((long) rz << 32) | (rx & 0xFFFFFFFFL);
    }

    private PixelSink sinkFor(int layer) {
        return (x, z, argb) -> {
            ServerTile tile = layers[layer].computeIfAbsent(
                    key(x >> SHIFT, z >> SHIFT), k -> new ServerTile());
            int idx = (z & MASK) * SIZE + (x & MASK);
            int prev = tile.argb[idx];
            // An unchanged pixel returns early, so it neither moves the count nor marks the tile
            // dirty.
            if (prev == argb) {
                return;
            }
            // The count moves only when a pixel goes between zero and non-zero; recolouring a
            // painted pixel leaves it as it is.
            if (prev == 0 && argb != 0) {
                tile.paintedPixels++;
            } else if (prev != 0 && argb == 0) {
                tile.paintedPixels--;
            }
            tile.argb[idx] = argb;
            tile.dirty = true;
        };
    }

    // ---- server-authoritative operations ----

    public synchronized void applyStroke(StrokeOpPayload stroke) {
        int layer = stroke.layer();
        // Out-of-range layers are rejected here, while the client clamps them.
        if (layer < 0 || layer >= LAYER_COUNT) {
            return;
        }
        int size = Math.max(1, Math.min(64, stroke.brushSize()));
        long[] points = stroke.points();
        if (points.length == 0) {
            return;
        }
        PixelSink sink = sinkFor(layer);
        int px = StrokeOpPayload.pointX(points[0]);
        int pz = StrokeOpPayload.pointZ(points[0]);
        // As on the client, the first point is stamped alone and each later point is joined to the
        // previous one, so both sides rasterize the same pixels.
        BrushRasterizer.stamp(sink, px, pz, size, stroke.argb());
        for (int i = 1; i < points.length; i++) {
            int x = StrokeOpPayload.pointX(points[i]);
            int z = StrokeOpPayload.pointZ(points[i]);
            BrushRasterizer.line(sink, px, pz, x, z, size, stroke.argb());
            px = x;
            pz = z;
        }
    }

    public synchronized void applyShape(ShapeOpPayload shape) {
        if (shape.layer() < 0 || shape.layer() >= LAYER_COUNT) {
            return;
        }
        int thickness = Math.max(1, Math.min(64, shape.thickness()));
        ShapeRasterizer.shape(sinkFor(shape.layer()), shape.kind(),
                shape.x0(), shape.z0(), shape.x1(), shape.z1(), thickness, shape.argb());
    }

    public synchronized void applyStamp(StampOpPayload stamp) {
        // Invalid stamps are rejected; size is then clamped to 4..64.
        if (stamp.layer() < 0 || stamp.layer() >= LAYER_COUNT || !stamp.valid()) {
            return;
        }
        int size = Math.max(4, Math.min(64, stamp.size()));
        ShapeRasterizer.stamp(sinkFor(stamp.layer()), stamp.unpackMask(), stamp.maskSize(),
                stamp.x(), stamp.z(), size, stamp.argb());
    }

    // ---- tile fetch ----

    public synchronized List<TilePayloads.TileRef> manifest() {
        List<TilePayloads.TileRef> refs = new ArrayList<>();
        for (int li = 0; li < layers.length; li++) {
            for (var entry : layers[li].long2ObjectEntrySet()) {
                // Tiles that exist but have been fully erased are skipped, so clients never
                // request empty tiles.
                if (entry.getValue().paintedPixels == 0) {
                    continue;
                }
                // The low 32 bits give rx and the high 32 give rz, undoing key.
                refs.add(new TilePayloads.TileRef(li,
                        (int) entry.getLongKey(),
                        (int) (entry.getLongKey() >> 32)));
            }
        }
        return refs;
    }

    /** PNG of the tile, or null if the tile is unknown/empty. */
    public synchronized byte[] encodeTile(int layer, int rx, int rz) {
        if (layer < 0 || layer >= LAYER_COUNT) {
            return null;
        }
        ServerTile tile = layers[layer].get(key(rx, rz));
        if (tile == null || tile.paintedPixels == 0) {
            return null;
        }
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        // Copies the ints in row order with a scan width of SIZE, so index z * SIZE + x lands on
        // pixel (x, z).
        img.setRGB(0, 0, SIZE, SIZE, tile.argb, 0, SIZE);
        ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            EvroLia.LOGGER.error("Failed to encode tile {}/{}/{}", layer, rx, rz, e);
            // Failure returns null, as for an absent tile, and the caller then sends nothing.
            return null;
        }
        return out.toByteArray();
    }

    // ---- persistence ----

    private void load() {
        for (int li = 0; li < layers.length; li++) {
            Path layerDir = dir.resolve("layer" + li);
            if (!Files.isDirectory(layerDir)) {
                continue;
            }
            try (Stream<Path> files = Files.list(layerDir)) {
                for (Path file : files.toList()) {
                    Matcher m = TILE_NAME.matcher(file.getFileName().toString());
                    if (!m.matches()) {
                        continue;
                    }
                    try {
                        BufferedImage img = ImageIO.read(file.toFile());
                        // Files ImageIO cannot decode (null) and images of the wrong size are
                        // skipped without a log entry.
                        if (img == null || img.getWidth() != SIZE || img.getHeight() != SIZE) {
                            continue;
                        }
                        ServerTile tile = new ServerTile();
                        img.getRGB(0, 0, SIZE, SIZE, tile.argb, 0, SIZE);
                        // The painted count is not stored on disk, so it is rebuilt from the
                        // pixels.
                        for (int v : tile.argb) {
                            if (v != 0) {
                                tile.paintedPixels++;
                            }
                        }
                        layers[li].put(key(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))),
                                tile);
                    } catch (IOException e) {
                        EvroLia.LOGGER.error("Failed to read server tile {}", file, e);
                    }
                }
            } catch (IOException e) {
                EvroLia.LOGGER.error("Failed to list server tiles in {}", layerDir, e);
            }
        }
    }

    public synchronized void saveDirty() {
        for (int li = 0; li < layers.length; li++) {
            Path layerDir = dir.resolve("layer" + li);
            for (var entry : layers[li].long2ObjectEntrySet()) {
                ServerTile tile = entry.getValue();
                if (!tile.dirty) {
                    continue;
                }
                int rx = (int) entry.getLongKey();
                int rz = (int) (entry.getLongKey() >> 32);
                Path file = layerDir.resolve("r." + rx + "." + rz + ".png");
                try {
                    // An emptied tile deletes its file and is marked clean but stays in the map.
                    if (tile.paintedPixels == 0) {
                        Files.deleteIfExists(file);
                        tile.dirty = false;
                        continue;
                    }
                    Files.createDirectories(layerDir);
                    BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
                    img.setRGB(0, 0, SIZE, SIZE, tile.argb, 0, SIZE);
                    // The PNG is written to a .tmp file and then moved over the target, so an
                    // interrupted write leaves the previous PNG in place. If writing or moving
                    // throws, the error is logged and dirty stays true, so the next save tries
                    // again.
                    Path tmp = layerDir.resolve(file.getFileName() + ".tmp");
                    ImageIO.write(img, "png", tmp.toFile());
                    Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.ATOMIC_MOVE);
                    tile.dirty = false;
                } catch (IOException e) {
                    EvroLia.LOGGER.error("Failed to save server tile {}", file, e);
                }
            }
        }
    }
}
