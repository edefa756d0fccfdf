/*
 * Turns drag endpoints into pixel writes on a PixelSink. shape dispatches on Kind: lines go to
 * BrushRasterizer.line, rectangles and ellipses go to local loops over the normalized bounding
 * box. Both endpoints are inclusive, and outlines get their thickness by inset tests. stamp scales
 * a square boolean mask to a target size by nearest-neighbour sampling.
 */
package evrolia.canvas;

/**
 * Rasterizes cursor-drag shapes into a {@link PixelSink}.
 */
public final class ShapeRasterizer {
    public enum Kind {
        LINE,
        RECT,
        RECT_FILLED,
        ELLIPSE,
        ELLIPSE_FILLED
    }

    private ShapeRasterizer() {
    }

    public static void shape(PixelSink sink, Kind kind, int x0, int z0, int x1, int z1,
                             int thickness, int argb) {
        switch (kind) {
            case LINE -> BrushRasterizer.line(sink, x0, z0, x1, z1, thickness, argb);
            case RECT -> rect(sink, x0, z0, x1, z1, thickness, false, argb);
            case RECT_FILLED -> rect(sink, x0, z0, x1, z1, thickness, true, argb);
            case ELLIPSE -> ellipse(sink, x0, z0, x1, z1, thickness, false, argb);
            case ELLIPSE_FILLED -> ellipse(sink, x0, z0, x1, z1, thickness, true, argb);
        }
    }

    public static void rect(PixelSink sink, int x0, int z0, int x1, int z1,
                            int thickness, boolean filled, int argb) {
        // Normalizing the corners lets a drag in any direction produce the same shape.
        int minX = Math.min(x0, x1);
        int maxX = Math.max(x0, x1);
        int minZ = Math.min(z0, z1);
        int maxZ = Math.max(z0, z1);
        // A thickness below 1 is treated as 1, so outlines are never empty.
        int t = Math.max(1, thickness);
        for (int z = minZ; z <= maxZ; z++) {
            // A row is fully painted when it lies within t rows of the top or bottom. Other rows
            // paint only the t columns at each side. With bounds 0..9 and t=2, rows 0, 1, 8 and 9
            // are full, and the other rows get x = 0, 1, 8, 9.
            boolean edgeRow = (z - minZ) < t || (maxZ - z) < t;
            for (int x = minX; x <= maxX; x++) {
                if (filled || edgeRow || (x - minX) < t || (maxX - x) < t) {
                    sink.setPixel(x, z, argb);
                }
            }
        }
    }

    /** Bounding-box ellipse; fill or ring of world-px {@code thickness}. */
    public static void ellipse(PixelSink sink, int x0, int z0, int x1, int z1,
                               int thickness, boolean filled, int argb) {
        int minX = Math.min(x0, x1);
        int maxX = Math.max(x0, x1);
        int minZ = Math.min(z0, z1);
        int maxZ = Math.max(z0, z1);
        // Centre and semi-axes come from inclusive bounds. For 0..9 this gives cx 4.5 and a 5.0.
        double cx = (minX + maxX) / 2.0;
        double cz = (minZ + maxZ) / 2.0;
        double a = (maxX - minX + 1) / 2.0;
        double b = (maxZ - minZ + 1) / 2.0;
        // The inner ellipse shrinks each semi-axis by the thickness; with a=5 and thickness 2,
        // innerA is 3.
        double innerA = a - Math.max(1, thickness);
        double innerB = b - Math.max(1, thickness);
        // If either inner semi-axis is zero or below, no hole is possible and the shape is drawn
        // filled.
        boolean solid = filled || innerA <= 0 || innerB <= 0;
        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                // The +0.5 and -0.5 cancel, leaving (x - cx)/a. For x=0, cx=4.5, a=5 this is -0.9,
                // and 0.81 lies inside.
                double px = (x + 0.5 - cx - 0.5) / a;
                double pz = (z + 0.5 - cz - 0.5) / b;
                double d = px * px + pz * pz;
                if (d > 1.0) {
                    continue;
                }
                // Pixels inside the inner ellipse are skipped, leaving a ring.
                if (!solid) {
                    double ix = (x + 0.5 - cx - 0.5) / innerA;
                    double iz = (z + 0.5 - cz - 0.5) / innerB;
                    if (ix * ix + iz * iz <= 1.0) {
                        continue;
                    }
                }
                sink.setPixel(x, z, argb);
            }
        }
    }

    /**
     * Places a square stamp centered at (cx, cz) with ~{@code size} world px,
     * nearest-neighbor sampled from a {@code maskSize}² mask (row-major;
     * set = paint).
     */
    public static void stamp(PixelSink sink, boolean[] mask, int maskSize, int cx, int cz,
                             int size, int argb) {
        // An empty or undersized mask paints nothing instead of indexing out of range.
        if (maskSize < 1 || mask.length < maskSize * maskSize) {
            return;
        }
        // Sizes below 4 are raised to 4.
        int s = Math.max(4, size);
        int originX = cx - s / 2;
        int originZ = cz - s / 2;
        for (int dz = 0; dz < s; dz++) {
            // Integer scaling keeps the row index below maskSize. With s=16 and maskSize 8, dz 0
            // and 1 read row 0, and dz 15 reads row 7.
            int pz = dz * maskSize / s;
            for (int dx = 0; dx < s; dx++) {
                int px = dx * maskSize / s;
                if (mask[pz * maskSize + px]) {
                    sink.setPixel(originX + dx, originZ + dz, argb);
                }
            }
        }
    }
}
