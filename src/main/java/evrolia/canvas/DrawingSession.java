package evrolia.canvas;

import evrolia.EvroLia;

/**
 * Client-side session state (toggle, tool, brush, color, canvas).
 */
public final class DrawingSession {
    /** Drawing tools. */
    public enum Tool {
        BRUSH,
        ERASER,
        PICKER,
        LINE,
        RECT,
        ELLIPSE,
        STAMP;

        public boolean isShape() {
            return this == LINE || this == RECT || this == ELLIPSE;
        }
    }

    /**
     * All session state is static, so there is one session per client.
     */
    private static boolean paintingActive;

    private DrawingSession() {
    }

    public static boolean isPaintingActive() {
        return paintingActive;
    }

    public static void togglePainting() {
        paintingActive = !paintingActive;
        EvroLia.LOGGER.info("Paint mode {}", paintingActive ? "enabled" : "disabled");
    }

    public static void stopPainting() {
        // Unlike togglePainting, this is not logged.
        paintingActive = false;
    }

    // --- Tool / brush / color ---

    private static Tool tool = Tool.BRUSH;
    private static int brushSize = 4;
    /** Default brush color: red (0xFFE53935 in ARGB). */
    private static int colorArgb = 0xFFE53935;
    /** Selected layer index (0..LAYER_COUNT-1); painting always targets this layer. */
    private static int selectedLayer = 0;
    /** Shapes: draw filled (true) or just the outline (false). */
    private static boolean fillShapes = false;
    /** Id of the selected stamp. */
    private static int selectedStamp = 0;
    /** Active shape drag: anchor block. */
    private static boolean shapeDragActive;
    private static int shapeAnchorX;
    private static int shapeAnchorZ;

    public static Tool tool() {
        return tool;
    }

    public static void setTool(Tool t) {
        tool = t;
    }

    public static int brushSize() {
        return brushSize;
    }

    public static void setBrushSize(int size) {
        // Clamped to 1..64; e.g. 0 becomes 1 and 100 becomes 64.
        brushSize = Math.max(1, Math.min(64, size));
    }

    public static int colorArgb() {
        return colorArgb;
    }

    public static void setColorArgb(int argb) {
        colorArgb = argb;
    }

    public static int selectedLayer() {
        return selectedLayer;
    }

    public static void setSelectedLayer(int index) {
        // Clamped so activeLayer() always indexes a valid layer.
        selectedLayer = Math.max(0, Math.min(DrawingCanvas.LAYER_COUNT - 1, index));
    }

    // --- Canvas: layers of tiles ---

    private static DrawingCanvas canvas = new DrawingCanvas();

    public static DrawingCanvas canvas() {
        return canvas;
    }

    /** The color painted by brush/eraser drags: brush color or 0 for the eraser. */
    public static int strokeArgb() {
        // The eraser writes 0 (all channels zero), which the tile counts as unpainted.
        return tool == Tool.ERASER ? 0 : colorArgb;
    }

    /** The layer that drawing operations target. */
    public static DrawingLayer activeLayer() {
        return canvas.layer(selectedLayer);
    }

    // --- Shapes ---

    public static boolean fillShapes() {
        return fillShapes;
    }

    public static void toggleFillShapes() {
        fillShapes = !fillShapes;
    }

    public static int selectedStamp() {
        return selectedStamp;
    }

    public static void setSelectedStamp(int id) {
        // Negative ids become 0; there is no upper bound here.
        selectedStamp = Math.max(0, id);
    }

    /** The rasterizer kind for the active shape tool + fill setting (shapes only). */
    public static ShapeRasterizer.Kind shapeKind() {
        return switch (tool) {
            case RECT -> fillShapes ? ShapeRasterizer.Kind.RECT_FILLED : ShapeRasterizer.Kind.RECT;
            case ELLIPSE -> fillShapes ? ShapeRasterizer.Kind.ELLIPSE_FILLED : ShapeRasterizer.Kind.ELLIPSE;
            // LINE is also returned for non-shape tools, so this is meaningful only when
            // tool.isShape().
            default -> ShapeRasterizer.Kind.LINE;
        };
    }

    public static boolean shapeDragActive() {
        return shapeDragActive;
    }

    public static int shapeAnchorX() {
        return shapeAnchorX;
    }

    public static int shapeAnchorZ() {
        return shapeAnchorZ;
    }

    /**
     * The anchor is the drag start; endShapeDrag leaves the anchor values as they are.
     */
    public static void beginShapeDrag(int x, int z) {
        shapeDragActive = true;
        shapeAnchorX = x;
        shapeAnchorZ = z;
    }

    public static void endShapeDrag() {
        shapeDragActive = false;
    }

    /** Swaps in a new canvas, closing the old one. */
    public static void replaceCanvas(DrawingCanvas newCanvas) {
        DrawingCanvas old = canvas;
        // Assign the new canvas before closing the old one, so canvas() never returns the closed
        // one.
        canvas = newCanvas;
        if (old != null) {
            old.clearAndClose();
        }
    }
}
