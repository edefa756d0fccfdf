/*
 * Checks the rasterizers on a DrawingLayer: brush line and stamp placement, rectangle and ellipse
 * outlines against their filled forms, and the stamp mask's bit packing. painted lists every
 * non-zero block in a square range as "x,z" strings.
 */
package evrolia.canvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The brush, shape and stamp rasterizers, and the stamp mask's bit packing. */
class RasterizerTest {
    private static final int RED = 0xFFFF0000;

    private static Set<String> painted(DrawingLayer layer, int from, int to) {
        Set<String> out = new HashSet<>();
        for (int z = from; z <= to; z++) {
            for (int x = from; x <= to; x++) {
                if (layer.getPixelArgb(x, z) != 0) {
                    out.add(x + "," + z);
                }
            }
        }
        return out;
    }

    @Test
    void diagonalStrokeLeavesAGaplessBandOfTheBrushWidthAndZeroErases() {
        DrawingLayer layer = new DrawingLayer();
        // A size 3 stamp at i,i covers i-1 to i+1, so the band spans x-z from -2 to 2. The check
        // stays within 0 to 17, away from the ends.
        BrushRasterizer.line(layer, -3, -3, 20, 20, 3, RED);
        for (int z = 0; z <= 17; z++) {
            for (int x = 0; x <= 17; x++) {
                assertEquals(Math.abs(x - z) <= 2 ? RED : 0, layer.getPixelArgb(x, z), x + "," + z);
            }
        }
        // Repeating the line with colour 0 must leave no painted block in the wider range.
        BrushRasterizer.line(layer, -3, -3, 20, 20, 3, 0);
        assertEquals(Set.of(), painted(layer, -10, 30));
    }

    @Test
    void evenBrushIsPlacedFromXLessHalfTheSize() {
        DrawingLayer layer = new DrawingLayer();
        // For size 4 the origin is 10 - 2 = 8, so the square spans 8 to 11.
        BrushRasterizer.stamp(layer, 10, 10, 4, RED);
        assertEquals(Set.of("8,8", "9,8", "10,8", "11,8", "8,9", "9,9", "10,9", "11,9",
                "8,10", "9,10", "10,10", "11,10", "8,11", "9,11", "10,11", "11,11"), painted(layer, 0, 20));
    }

    @Test
    void rectangleOutlineHasTheThicknessAndFilledCoversTheBox() {
        DrawingLayer outline = new DrawingLayer();
        // The corners are given in reverse, which still yields the box from 0 to 9. A thickness of
        // 2 leaves a 6x6 hole, so 100 - 36 blocks are painted.
        ShapeRasterizer.shape(outline, ShapeRasterizer.Kind.RECT, 9, 9, 0, 0, 2, RED);
        assertEquals(100 - 36, painted(outline, -5, 15).size());
        assertEquals(0, outline.getPixelArgb(2, 2));
        assertEquals(RED, outline.getPixelArgb(1, 5));
        DrawingLayer filled = new DrawingLayer();
        ShapeRasterizer.shape(filled, ShapeRasterizer.Kind.RECT_FILLED, 0, 0, 9, 9, 2, RED);
        assertEquals(100, painted(filled, -5, 15).size());
    }

    @Test
    void ellipseRingLeavesItsCentreWhileTheFilledOneCoversIt() {
        DrawingLayer ring = new DrawingLayer();
        ShapeRasterizer.shape(ring, ShapeRasterizer.Kind.ELLIPSE, 0, 0, 20, 20, 2, RED);
        // In the 0 to 20 box, the ring misses the centre 10,10 and the corner 0,0 but touches the
        // left extreme 0,10.
        assertEquals(0, ring.getPixelArgb(10, 10));
        assertEquals(RED, ring.getPixelArgb(0, 10));
        assertEquals(0, ring.getPixelArgb(0, 0));
        DrawingLayer disc = new DrawingLayer();
        ShapeRasterizer.shape(disc, ShapeRasterizer.Kind.ELLIPSE_FILLED, 0, 0, 20, 20, 2, RED);
        assertEquals(RED, disc.getPixelArgb(10, 10));
        assertEquals(0, disc.getPixelArgb(0, 0));
        // The filled ellipse covers every block of the ring.
        assertEquals(true, painted(disc, -5, 25).containsAll(painted(ring, -5, 25)));
    }

    @Test
    void stampMaskBitsRoundTripAndAShortMaskPaintsNothing() {
        boolean[] mask = new boolean[9 * 9];
        for (int i = 0; i < mask.length; i += 3) {
            mask[i] = true;
        }
        Stamp stamp = new Stamp("Dots", 9, mask);
        byte[] bits = stamp.packBits();
        // A 9x9 mask is 81 bits, which rounds up to 11 bytes.
        assertEquals(11, bits.length);
        assertArrayEquals(mask, Stamp.unpackBits(bits, 9));
        DrawingLayer layer = new DrawingLayer();
        // Three cells are fewer than a 2x2 mask needs, and the test expects nothing to be painted.
        ShapeRasterizer.stamp(layer, new boolean[3], 2, 0, 0, 8, RED);
        assertEquals(Set.of(), painted(layer, -10, 10));
    }
}
