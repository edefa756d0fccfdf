/*
 * Saves a canvas for a world key, waits for the queued writes, then loads it back and checks layer
 * visibility, pixel values and tile count.
 */
package evrolia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrolia.canvas.BrushRasterizer;
import evrolia.canvas.DrawingCanvas;

/** Local persistence: tiles and layer visibility written and read back. */
class CanvasStorageTest {
    @TempDir
    Path game;

    @Test
    void savedCanvasLoadsBackWithItsHiddenLayer() {
        new Minecraft(game.toFile(), null);
        // The colon in "mw:1" becomes "mw_1" in the folder name.
        CanvasStorage.WorldKey key = new CanvasStorage.WorldKey("W", "DIM-1", "mw:1");
        DrawingCanvas canvas = new DrawingCanvas();
        // A size 3 stamp at -700,5 covers -701 to -699 and 4 to 6, all in tile -2,0, so one tile
        // is saved. Its alpha 0x80 must come back unchanged.
        BrushRasterizer.stamp(canvas.layer(2), -700, 5, 3, 0x80112233);
        canvas.layer(1).setVisible(false);
        CanvasStorage.saveAsync(canvas, key, false);
        // The save is asynchronous, so the test waits for pending writes before reading the
        // folder.
        CanvasStorage.awaitPendingIO();
        assertTrue(CanvasStorage.dirFor(key).endsWith(Path.of("xaeros-drawings", "W", "DIM-1", "mw_1")));

        DrawingCanvas loaded = CanvasStorage.load(key);
        assertTrue(loaded.layer(0).visible());
        assertFalse(loaded.layer(1).visible());
        assertEquals(0x80112233, loaded.layer(2).getPixelArgb(-701, 4));
        assertEquals(0, loaded.layer(2).getPixelArgb(-702, 4));
        assertEquals(1, loaded.layer(2).tiles().size());
    }
}
