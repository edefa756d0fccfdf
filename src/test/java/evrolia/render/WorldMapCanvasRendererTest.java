/*
 * Calls the world map renderer directly and reads the cursor preview quads for a tool. Tool,
 * canvas and drag state live in DrawingSession, so each test sets them first and ends any drag it
 * starts.
 */
package evrolia.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import org.junit.jupiter.api.Test;

import xaero.lib.client.graphics.XaeroBufferProvider;

import evrolia.canvas.DrawingCanvas;
import evrolia.canvas.DrawingSession;

/** The world map's cursor preview, run by a direct call. */
class WorldMapCanvasRendererTest {
    /**
     * The render call places the cursor at block 10,20.
     */
    private static List<String> preview(DrawingSession.Tool tool) {
        DrawingSession.setTool(tool);
        XaeroBufferProvider buffers = new XaeroBufferProvider();
        WorldMapCanvasRenderer.render(new PoseStack(), buffers, 0, 0, 0, 0, 1.0, 480, 270, 10, 20, true);
        return buffers.drawn.stream().map(q -> q.minX() + "," + q.minY() + " " + q.maxX() + "," + q.maxY()).toList();
    }

    @Test
    void aLineDraggedNoFurtherThanItsAnchorPreviewsTheBrushSquare() {
        DrawingSession.replaceCanvas(new DrawingCanvas());
        List<String> brush = preview(DrawingSession.Tool.BRUSH);
        // Anchoring at the cursor block gives a line of zero length.
        DrawingSession.beginShapeDrag(10, 20);
        List<String> line = preview(DrawingSession.Tool.LINE);
        DrawingSession.endShapeDrag();
        // The default size 4 square starts at 10 - 2 = 8 and 20 - 2 = 18 and spans four units,
        // drawn here as 8.5 to 12.5 and 18.5 to 22.5.
        assertEquals(List.of("8.5,18.5 12.5,22.5"), brush);
        assertEquals(brush, line);
    }
}
