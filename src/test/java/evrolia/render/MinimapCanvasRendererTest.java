/*
 * Calls the minimap render directly with a canvas installed through DrawingSession and reads back
 * the quads collected by the buffer provider. It checks that only non-empty tiles near the camera,
 * on visible layers, become quads.
 */
package evrolia.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.lib.client.graphics.XaeroBufferProvider;

import evrolia.canvas.BrushRasterizer;
import evrolia.canvas.DrawingCanvas;
import evrolia.canvas.DrawingSession;

/** The minimap render, run by a direct call (nothing hooks it to a minimap). */
class MinimapCanvasRendererTest {
    @TempDir
    Path game;

    @Test
    void drawsOneQuadPerNonEmptyTileOfEachVisibleLayerAroundTheCamera() {
        new Minecraft(game.toFile(), null);
        DrawingCanvas canvas = new DrawingCanvas();
        // Layer 1 gets tile 0,0 and layer 2 gets tile 1,0, since 600 >> 9 is 1. The hidden layer 3
        // gets tile 0,0, and x 20000 lands in tile 39, far from the camera. Tile -1,-1 is created
        // empty.
        BrushRasterizer.stamp(canvas.layer(0), 10, 10, 1, -1);
        BrushRasterizer.stamp(canvas.layer(1), 600, 10, 1, -1);
        BrushRasterizer.stamp(canvas.layer(2), 10, 10, 1, -1);
        BrushRasterizer.stamp(canvas.layer(0), 20_000, 0, 1, -1);
        canvas.layer(0).tileAtOrCreate(-1, -1);
        canvas.layer(2).setVisible(false);
        DrawingSession.replaceCanvas(canvas);

        XaeroBufferProvider buffers = new XaeroBufferProvider();
        MinimapCanvasRenderer.render(new PoseStack(), buffers, 100, 0, 1.0);
        // Each tile is 512 units wide and shifted by -100, so tile 0,0 spans -100 to 412 and tile
        // 1,0 spans 412 to 924.
        assertEquals(List.of("evrolia:canvas/l0/0_0 -100,0 412,512", "evrolia:canvas/l1/1_0 412,0 924,512"),
                buffers.drawn.stream().map(q -> q.type().setup().texture() + " " + (int) q.minX() + ","
                        + (int) q.minY() + " " + (int) q.maxX() + "," + (int) q.maxY()).toList());
    }
}
