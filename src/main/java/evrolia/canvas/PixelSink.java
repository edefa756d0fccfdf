package evrolia.canvas;

/**
 * Write target for the rasterizers: one absolute-block pixel at a time. Shapes,
 * brush strokes and stamps all render through this.
 */
public interface PixelSink {
    /**
     * Coordinates are absolute blocks, not tile-local; argb 0 erases.
     */
    void setPixel(int blockX, int blockZ, int argb);
}
