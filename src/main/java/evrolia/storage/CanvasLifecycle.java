package evrolia.storage;

import java.util.Objects;

import evrolia.EvroLia;
import evrolia.canvas.DrawingCanvas;
import evrolia.canvas.DrawingSession;
import evrolia.sync.client.XDSyncClient;

/**
 * Drives the active drawing canvas from the current world/map state.
 * Polls the current world key every 20 ticks and switches canvases when it changes.
 */
public final class CanvasLifecycle {
    /**
     * Ticks are counted in onClientTickPost; at 20 ticks per second this polls the world key about
     * once a second.
     */
    private static final int POLL_INTERVAL_TICKS = 20;
    private static final int AUTOSAVE_INTERVAL_TICKS = 600; // ~30s
    private static final int EVICT_INTERVAL_TICKS = 200;    // ~10s
    /**
     * Tiles whose texture has not been used within this many nanoseconds release it at the next
     * eviction pass.
     */
    private static final long EVICT_AFTER_NANOS = 30_000_000_000L; // 30s unused

    /**
     * Key the current canvas belongs to; null means no world is known and nothing is saved.
     */
    private static CanvasStorage.WorldKey activeKey;
    private static int pollTicker;
    private static int autosaveTicker;
    private static int evictTicker;

    private CanvasLifecycle() {
    }

    /**
     * Runs three independent counters every client tick; each resets to zero when it fires, so the
     * intervals never drift into each other.
     */
    public static void onClientTickPost() {
        if (++pollTicker >= POLL_INTERVAL_TICKS) {
            pollTicker = 0;
            CanvasStorage.WorldKey key = CanvasStorage.currentKey();
            // A change includes going to or from null, so leaving a world also flushes and clears
            // the canvas.
            if (!Objects.equals(key, activeKey)) {
                switchTo(key);
            }
        }
        if (++autosaveTicker >= AUTOSAVE_INTERVAL_TICKS) {
            autosaveTicker = 0;
            // No local autosave while a sync session is active.
            if (activeKey != null && !XDSyncClient.active()) {
                // Only dirty tiles are written, so an unchanged canvas costs only the canvas.json
                // write.
                CanvasStorage.saveAsync(DrawingSession.canvas(), activeKey, true);
            }
        }
        if (++evictTicker >= EVICT_INTERVAL_TICKS) {
            evictTicker = 0;
            // nanoTime is only meaningful as a difference, so the cutoff is compared against other
            // nanoTime stamps, never wall-clock time.
            long cutoff = System.nanoTime() - EVICT_AFTER_NANOS;
            DrawingSession.canvas().forEachTile(tile -> tile.releaseTextureIfUnusedSince(cutoff));
        }
    }

    /** Called just before disconnect: flush the current canvas synchronously. */
    public static void onLoggingOut() {
        // Blocks the client thread for up to 10 seconds while the save drains.
        flushAndClear();
    }

    private static void switchTo(CanvasStorage.WorldKey key) {
        // The old canvas must be written under the old key before activeKey changes, or its tiles
        // would be saved into the new world's directory.
        flushAndClear();
        activeKey = key;
        // An empty canvas goes in right away so the previous world's drawings are never shown
        // while the new ones load.
        DrawingSession.replaceCanvas(new DrawingCanvas());
        if (key == null) {
            return;
        }
        if (XDSyncClient.active()) {
            // Sync session: let the sync client handle the new canvas.
            XDSyncClient.onCanvasSwitched();
            return;
        }
        // The load callback runs later on the client thread, after any number of ticks.
        CanvasStorage.loadAsync(key, loaded -> {
            // Discard if the world/dimension moved on while we were loading, or
            // if a sync session began in the meantime.
            if (Objects.equals(activeKey, key) && !XDSyncClient.active()) {
                DrawingSession.replaceCanvas(loaded);
                EvroLia.LOGGER.info("Loaded drawings for {}/{}/{}", key.worldId(), key.dimId(), key.mwId());
            } else {
                // The discarded canvas is closed here because nothing else holds it.
                loaded.clearAndClose();
            }
        });
    }

    /**
     * Always stops painting, even when no key is active.
     */
    private static void flushAndClear() {
        if (activeKey != null) {
            // While a sync session is active, drawings are not written to the local disk.
            if (!XDSyncClient.active()) {
                CanvasStorage.saveAsync(DrawingSession.canvas(), activeKey, true);
                // Block until the queued writes land.
                CanvasStorage.awaitPendingIO();
            }
            // Cleared even during a sync session, so a later switch never saves under a stale key.
            activeKey = null;
        }
        DrawingSession.stopPainting();
    }
}
