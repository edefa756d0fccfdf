/*
 * Exercises ServerDimensionCanvas on a temporary directory. Painting three kinds of op, saving,
 * and reopening must give the same tiles with identical encodings. A tile repainted with ARGB 0
 * must lose its file and leave the manifest empty.
 */
package evrolia.sync.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrolia.canvas.ShapeRasterizer;
import evrolia.sync.ShapeOpPayload;
import evrolia.sync.StampOpPayload;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.TilePayloads;

/** The server's authoritative canvas: painting ops, saving, loading and deleting erased tiles. */
class ServerDimensionCanvasTest {
    /**
     * JUnit gives each test a new empty directory, so no saved tiles carry over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Each call packs both end points with StrokeOpPayload.packPoint.
     */
    private static StrokeOpPayload stroke(int argb, int x0, int z0, int x1, int z1) {
        return new StrokeOpPayload(Level.OVERWORLD, 0, argb, 5,
                new long[] {StrokeOpPayload.packPoint(x0, z0), StrokeOpPayload.packPoint(x1, z1)});
    }

    @Test
    void savedOpsLoadBackIntoANewCanvas() {
        ServerDimensionCanvas canvas = new ServerDimensionCanvas(dir);
        canvas.applyStroke(stroke(0xFFFF0000, -20, -20, 30, 10));
        canvas.applyShape(new ShapeOpPayload(Level.OVERWORLD, 1, 0xFF00FF00, 2, ShapeRasterizer.Kind.RECT,
                600, 600, 700, 650));
        canvas.applyStamp(new StampOpPayload(Level.OVERWORLD, 2, 0xFF0000FF, 16, 8, new byte[] {-1, 0, -1, 0, -1, 0, -1, 0},
                -1000, 40));
        canvas.saveDirty();
        List<TilePayloads.TileRef> manifest = canvas.manifest();
        // Together the three ops touch five tiles; this count follows the canvas's tile size.
        assertEquals(5, manifest.size());

        ServerDimensionCanvas loaded = new ServerDimensionCanvas(dir);
        // Compared as sets, so the two manifests may list tiles in any order.
        assertEquals(new HashSet<>(manifest), new HashSet<>(loaded.manifest()));
        for (TilePayloads.TileRef t : manifest) {
            assertArrayEquals(canvas.encodeTile(t.layer(), t.rx(), t.rz()), loaded.encodeTile(t.layer(), t.rx(), t.rz()));
        }
    }

    @Test
    void tileErasedToEmptyHasItsFileDeleted() {
        ServerDimensionCanvas canvas = new ServerDimensionCanvas(dir);
        canvas.applyStroke(stroke(0xFFFF0000, 1100, 1100, 1200, 1150));
        canvas.saveDirty();
        // The stroke over 1100 to 1200 is expected in file r.2.2.png under layer0.
        Path file = dir.resolve("layer0").resolve("r.2.2.png");
        assertTrue(Files.exists(file));
        canvas.applyStroke(stroke(0, 1100, 1100, 1200, 1150));
        canvas.saveDirty();
        // An emptied tile has its file deleted on save instead of being written.
        assertFalse(Files.exists(file));
        assertEquals(List.of(), canvas.manifest());
    }
}
