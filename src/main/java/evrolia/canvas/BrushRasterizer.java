package evrolia.canvas;

/**
 * Rasterizes brush and eraser strokes into a {@link PixelSink}: a square brush of
 * {@code size} x {@code size} blocks, stamped at every block of a stroke segment.
 */
public final class BrushRasterizer {
    private BrushRasterizer() {
    }

    /** Square brush around (x, z), origin at {@code x - size/2}, {@code z - size/2}. */
    public static void stamp(PixelSink sink, int x, int z, int size, int argb) {
        int s = Math.max(1, size);
        int originX = x - s / 2;
        int originZ = z - s / 2;
        for (int dz = 0; dz < s; dz++) {
            for (int dx = 0; dx < s; dx++) {
                sink.setPixel(originX + dx, originZ + dz, argb);
            }
        }
    }

    /** The brush stamped at every block of the line from (x0, z0) to (x1, z1) (Bresenham). */
    public static void line(PixelSink sink, int x0, int z0, int x1, int z1, int size, int argb) {
        int dx = Math.abs(x1 - x0);
        int dz = -Math.abs(z1 - z0);
        int sx = x0 < x1 ? 1 : -1;
        int sz = z0 < z1 ? 1 : -1;
        int err = dx + dz;
        int x = x0;
        int z = z0;
        while (true) {
            stamp(sink, x, z, size, argb);
            if (x == x1 && z == z1) {
                return;
            }
            int e2 = 2 * err;
            if (e2 >= dz) {
                err += dz;
                x += sx;
            }
            if (e2 <= dx) {
                err += dx;
                z += sz;
            }
        }
    }
}
