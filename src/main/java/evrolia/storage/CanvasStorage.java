/*
 * Saves and loads drawing canvases as per-layer PNG tiles plus a canvas.json holding layer
 * visibility, in a directory built from the current map's world, dimension and map id. A save
 * works in two steps. The calling thread picks the tiles to write and builds the metadata, then
 * one daemon thread does the file writes. A load runs on that same thread and hands the finished
 * canvas back through the client's task queue. Because one thread runs every job in submission
 * order, a save queued before a load finishes first. awaitPendingIO can therefore wait for
 * everything queued so far.
 */
package evrolia.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;

import evrolia.EvroLia;
import evrolia.canvas.DrawingCanvas;
import evrolia.canvas.DrawingLayer;
import evrolia.canvas.DrawingTile;

/**
 * Persists a {@link DrawingCanvas} to disk, separately per world + dimension +
 * map id. Layout under {@code <game dir>/xaeros-drawings/<world>/<dim>/<mwId>/}:
 *
 * <pre>
 * canvas.json        - { "version": 1, "layers": [ { "visible": true }, ... ] }
 * layer0/r.&lt;rx&gt;.&lt;rz&gt;.png
 * layer1/...
 * layer2/...
 * </pre>
 *
 * File I/O runs on a single background I/O thread.
 */
public final class CanvasStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Requires a whole-name match, so a leftover "r.1.2.png.tmp" is ignored; the two groups
     * capture signed region x and z, e.g. "r.-3.12.png" gives -3 and 12.
     */
    private static final Pattern TILE_NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.png");
    private static final int FORMAT_VERSION = 1;

    /**
     * With a single worker, saves and loads never overlap and run in submission order. The daemon
     * flag keeps a queued job from holding the JVM open at exit.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EvroLia-IO");
        t.setDaemon(true);
        return t;
    });

    private CanvasStorage() {
    }

    /**
     * Record equality compares all three ids, so a change in any one of them counts as a different
     * canvas.
     */
    public record WorldKey(String worldId, String dimId, String mwId) {
    }

    /** Identifies the currently displayed map signature, or null if unknown. */
    public static WorldKey currentKey() {
        // Null is returned when there is no session or processor, or when any of the three ids is
        // still null; callers then have no key to save under.
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null) {
            return null;
        }
        MapProcessor processor = session.getMapProcessor();
        if (processor == null) {
            return null;
        }
        String worldId = processor.getCurrentWorldId();
        String dimId = processor.getCurrentDimId();
        String mwId = processor.getCurrentMWId();
        if (worldId == null || dimId == null || mwId == null) {
            return null;
        }
        return new WorldKey(worldId, dimId, mwId);
    }

    public static Path dirFor(WorldKey key) {
        // Each id is sanitized separately, so every id stays one directory level under
        // xaeros-drawings in the game directory.
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("xaeros-drawings")
                .resolve(sanitize(key.worldId()))
                .resolve(sanitize(key.dimId()))
                .resolve(sanitize(key.mwId()));
    }

    private static String sanitize(String s) {
        // Replaces < > : " / \ | ? * with underscores, e.g. "host:25565" becomes "host_25565", so
        // an id holding a slash or backslash does not add a directory level.
        return s.replaceAll("[<>:\"/\\\\|?*]", "_");
    }

    /**
     * Holds the live tile reference, so writeTile reads the image as it is when the I/O thread
     * reaches the job.
     */
    private record TileSaveJob(Path layerDir, int rx, int rz, DrawingTile tile) {
    }

    /**
     * Collects dirty tiles (all tiles if {@code onlyDirty} is false) and the
     * layer metadata on the calling thread, then does the file writes on the
     * I/O thread. Dirty flags are cleared as each tile is queued.
     */
    public static void saveAsync(DrawingCanvas canvas, WorldKey key, boolean onlyDirty) {
        Path dir = dirFor(key);
        List<TileSaveJob> jobs = new ArrayList<>();
        for (int li = 0; li < DrawingCanvas.LAYER_COUNT; li++) {
            Path layerDir = dir.resolve("layer" + li);
            for (Long2ObjectMap.Entry<DrawingTile> entry : canvas.layer(li).tiles().long2ObjectEntrySet()) {
                DrawingTile tile = entry.getValue();
                if (onlyDirty && !tile.isDirtySinceSave()) {
                    continue;
                }
                // The map key is split with rx in the low 32 bits and rz in the high 32 bits, e.g.
                // key 0x00000005FFFFFFFD gives rx = -3 and rz = 5.
                jobs.add(new TileSaveJob(layerDir, (int) entry.getLongKey(), (int) (entry.getLongKey() >> 32), tile));
                tile.markSaved();
            }
        }
        // The metadata is built here on the calling thread, so the I/O task only writes a finished
        // string; layers are listed by index, and load reads them back by position.
        JsonObject meta = new JsonObject();
        meta.addProperty("version", FORMAT_VERSION);
        JsonArray layerMeta = new JsonArray();
        for (int li = 0; li < DrawingCanvas.LAYER_COUNT; li++) {
            JsonObject lo = new JsonObject();
            lo.addProperty("visible", canvas.layer(li).visible());
            layerMeta.add(lo);
        }
        meta.add("layers", layerMeta);
        String metaJson = GSON.toJson(meta);

        // The directory is created first and canvas.json is written after every tile. The first
        // IOException stops the remaining writes for this save and is only logged.
        IO_EXECUTOR.submit(() -> {
            try {
                Files.createDirectories(dir);
                for (TileSaveJob job : jobs) {
                    writeTile(job);
                }
                Files.writeString(dir.resolve("canvas.json"), metaJson);
            } catch (IOException e) {
                EvroLia.LOGGER.error("Failed to save drawings to {}", dir, e);
            }
        });
    }

    private static void writeTile(TileSaveJob job) throws IOException {
        Path file = job.layerDir().resolve("r." + job.rx() + "." + job.rz() + ".png");
        // An erased tile deletes its file; deleteIfExists makes this a no-op for a tile that was
        // never stored.
        if (job.tile().isEmpty()) {
            // Fully erased tile: drop the file rather than storing a blank image.
            Files.deleteIfExists(file);
            return;
        }
        // The layer directory is created only when there is an image to write, so erasing alone
        // never creates it.
        Files.createDirectories(job.layerDir());
        // The image is written to a .tmp file and then moved over the target in one atomic step,
        // so the .png is either the old image or the complete new one, never a partial write.
        Path tmp = job.layerDir().resolve("r." + job.rx() + "." + job.rz() + ".png.tmp");
        job.tile().image().writeToFile(tmp);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Block (up to 10 seconds) until previously queued I/O (saves and loads)
     * has completed.
     */
    public static void awaitPendingIO() {
        try {
            // The empty task queues behind every earlier job; since one thread runs them in order,
            // its completion means they have all finished. A timeout, interruption or failure is
            // only logged and the caller carries on.
            IO_EXECUTOR.submit(() -> {
            }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            EvroLia.LOGGER.error("Timed out waiting for drawing I/O to finish", e);
        }
    }

    /** Load a canvas for the given key; the callback receives the loaded canvas
     *  on the client thread. */
    public static void loadAsync(WorldKey key, Consumer<DrawingCanvas> onLoaded) {
        IO_EXECUTOR.submit(() -> {
            DrawingCanvas canvas = load(key);
            // load catches its own exceptions and returns what it built, so the callback gets a
            // canvas, possibly empty, on the client thread.
            Minecraft.getInstance().execute(() -> onLoaded.accept(canvas));
        });
    }

    /** Synchronous load (file I/O). */
    public static DrawingCanvas load(WorldKey key) {
        DrawingCanvas canvas = new DrawingCanvas();
        Path dir = dirFor(key);
        // A key with no directory yet, such as a new world, gives an empty canvas.
        if (!Files.isDirectory(dir)) {
            return canvas;
        }
        try {
            Path metaFile = dir.resolve("canvas.json");
            if (Files.exists(metaFile)) {
                JsonObject meta = GSON.fromJson(Files.readString(metaFile), JsonObject.class);
                JsonArray layerMeta = meta.getAsJsonArray("layers");
                // Layers beyond the stored array keep the visibility a new canvas starts with.
                for (int li = 0; li < 3 && li < layerMeta.size(); li++) {
                    canvas.layer(li).setVisible(layerMeta.get(li).getAsJsonObject().get("visible").getAsBoolean());
                }
            }
            for (int li = 0; li < DrawingCanvas.LAYER_COUNT; li++) {
                loadLayerTiles(canvas.layer(li), dir.resolve("layer" + li));
            }
        } catch (Exception e) {
            // Any failure while reading metadata or listing tiles is logged, and the canvas as
            // built so far is still returned.
            EvroLia.LOGGER.error("Failed to load drawings from {}", dir, e);
        }
        return canvas;
    }

    private static void loadLayerTiles(DrawingLayer layer, Path layerDir) throws IOException {
        if (!Files.isDirectory(layerDir)) {
            return;
        }
        // try-with-resources closes the directory stream once the listing has been copied into a
        // list.
        try (Stream<Path> files = Files.list(layerDir)) {
            for (Path file : files.toList()) {
                Matcher m = TILE_NAME.matcher(file.getFileName().toString());
                if (!m.matches()) {
                    continue;
                }
                int rx = Integer.parseInt(m.group(1));
                int rz = Integer.parseInt(m.group(2));
                try (InputStream in = Files.newInputStream(file)) {
                    NativeImage image = NativeImage.read(in);
                    // A wrong-size image is closed right away to free its native memory, and it is
                    // not placed in the layer.
                    if (image.getWidth() != DrawingTile.SIZE || image.getHeight() != DrawingTile.SIZE) {
                        EvroLia.LOGGER.warn("Skipping wrong-size tile {}", file);
                        image.close();
                        continue;
                    }
                    // The image is not closed here; it goes into the tile placed in the layer.
                    layer.putTile(rx, rz, new DrawingTile(image));
                } catch (IOException e) {
                    // One unreadable tile is logged, and the rest of the layer still loads.
                    EvroLia.LOGGER.error("Failed to read tile {}", file, e);
                }
            }
        }
    }
}
