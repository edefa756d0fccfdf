/*
 * Keeps three layers, created eagerly and never replaced. Lookups return the colour of the top
 * visible layer at a block. Clearing and tile iteration are passed on to every layer in index
 * order.
 */
package evrolia.canvas;

import java.util.function.Consumer;

/**
 * Three independent layers, composited bottom-up (index 0 drawn first).
 */
public final class DrawingCanvas {
    public static final int LAYER_COUNT = 3;

    private final DrawingLayer[] layers = new DrawingLayer[LAYER_COUNT];

    public DrawingCanvas() {
        for (int i = 0; i < LAYER_COUNT; i++) {
            layers[i] = new DrawingLayer();
        }
    }

    /**
     * The index must be 0..LAYER_COUNT-1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public DrawingLayer layer(int index) {
        return layers[index];
    }

    /** ARGB of the top-most visible layer with a non-transparent pixel at this block, or 0 (transparent). */
    public int sampleTopArgb(int blockX, int blockZ) {
        // Scans from the highest index down, so layer 2 beats layer 0 where both are painted. A
        // layer is passed over when it is hidden or when the pixel's top byte (argb >>> 24) is
        // zero.
        for (int i = LAYER_COUNT - 1; i >= 0; i--) {
            if (layers[i].visible()) {
                int argb = layers[i].getPixelArgb(blockX, blockZ);
                if ((argb >>> 24) != 0) {
                    return argb;
                }
            }
        }
        return 0;
    }

    public void clearAndClose() {
        for (DrawingLayer layer : layers) {
            layer.clearAndClose();
        }
    }

    /**
     * Hands the consumer each layer's live tile values directly rather than a snapshot.
     */
    public void forEachTile(Consumer<DrawingTile> consumer) {
        for (DrawingLayer layer : layers) {
            layer.tiles().values().forEach(consumer);
        }
    }
}
