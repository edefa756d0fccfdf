/*
 * Drives the client through scripts of GUI, key and tick commands, then checks the printed state
 * lines and the PNG tiles written under the game directory. run prepends a fixed opening to each
 * script and returns the output, tile maps a layer and region to its file, and pixel reads one
 * block's ARGB from that file. A map click becomes a block by subtracting 240,135, so 300,200 is
 * block 60,65. Every test relies on the starting state shown in the output: colour #E53935, brush
 * size 4 and layer 1.
 */
package evrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Painting, its controls, layers and the local saving in single player, through the loader stand-in.
 * GUI positions: the map's centre is block 0,0 at 240,135; the tool panel's controls are at the positions
 * its layout gives.
 */
class PaintingTest {
    /**
     * The opening loads world W, lets it tick, opens the map and clicks 10,240, the control whose
     * tooltip is Paint mode, so each test starts painting at once.
     */
    private static final String[] OPEN = {"world W null mw", "tick 20", "wait 0.5", "tick 1", "map", "click 10 240"};
    private static final int RED = 0xFFE53935;

    @TempDir
    Path game;

    /**
     * Each call starts a fresh process on the same temp directory, so files written by an earlier
     * call in a test are still there for a later one.
     */
    private String run(String... lines) throws Exception {
        List<String> script = new ArrayList<>(List.of(OPEN));
        script.addAll(List.of(lines));
        return Scripted.run("fabric", game, script.toArray(String[]::new));
    }

    /**
     * Layer folders are numbered from 0, so the GUI's Layer 2 is written to layer1.
     */
    private Path tile(int layer, int rx, int rz) {
        return game.resolve("xaeros-drawings/W/null/mw/layer" + layer + "/r." + rx + "." + rz + ".png");
    }

    /**
     * A tile is 512 blocks wide, so the shift picks the tile and the mask picks the pixel inside
     * it; for x = -105 that is tile -1 and column 407.
     */
    private int pixel(int layer, int x, int z) throws Exception {
        BufferedImage image = ImageIO.read(tile(layer, x >> 9, z >> 9).toFile());
        return image.getRGB(x & 511, z & 511);
    }

    @Test
    void dragPaintsAnInterpolatedBandAndTheEraserClearsIt() throws Exception {
        // The first drag runs from block 10,10 to 50,50. The second starts at 50,50 and is
        // released over the panel, and the later move to 290,240 must not extend it.
        run("mouse 250 145", "press", "mouse 290 185", "release",
                "press", "mouse 100 185", "release", "mouse 290 240", "tick 600", "wait 0.5");
        // A size 4 brush at block i,i covers i-2 to i+1 on each axis, so i+1,i-1 lies inside every
        // stamp while 30,25, five blocks off the diagonal, lies outside all of them.
        for (int i = 10; i <= 50; i++) {
            assertEquals(RED, pixel(0, i, i), "block " + i);
            assertEquals(RED, pixel(0, i + 1, i - 1), "block " + i);
        }
        assertEquals(0, pixel(0, 30, 25));
        // Block 50,105 is where the mouse goes after the release at 100,185.
        assertEquals(0, pixel(0, 50, 105), "a stroke released over the panel ends there");
        // The click at 62,74 comes before the same two drags are repeated, and after logout no
        // tile file is left for region 0,0.
        run("click 62 74", "mouse 250 145", "press", "mouse 290 185", "release",
                "press", "mouse 100 185", "release", "logout");
        assertFalse(Files.exists(tile(0, 0, 0)), "the erased tile's file is deleted");
    }

    @Test
    void pickerTakesThePaintedColourElseTheScreensColour() throws Exception {
        // Picks block 60,65 once after painting it with the #99E550 swatch and once more at block
        // 160,-35, where nothing was painted.
        String out = run("click 48 144", "click 300 200", "click 84 74", "click 300 200", "look",
                "click 400 100", "look");
        assertTrue(Scripted.after(out, "look", 1).contains("tool PICKER | panel shown | hex #99E550 |"), out);
        // An empty block gives #203040 rather than transparent black.
        assertTrue(Scripted.after(out, "look", 2).contains("hex #203040 |"), out);
    }

    @Test
    void shapesAreDraggedAsOutlinesOrFilledAndEscCancelsADrag() throws Exception {
        // Four drags follow. The first is an outline from block 60,65 to 80,85. After the Shapes:
        // filled toggle, a second shape is dragged from 100,15 to 120,35. Then one runs from
        // 10,115 to 50,115. The last goes from 160,-35 to 180,-15 and is cancelled by Esc before
        // release.
        run("click 62 96", "mouse 300 200", "press", "mouse 320 220", "release",
                "click 96 116", "click 84 96", "mouse 340 150", "press", "mouse 360 170", "release",
                "click 40 96", "mouse 250 250", "press", "mouse 290 250", "release",
                "click 62 96", "mouse 400 100", "press", "mouse 420 120", "key escape", "release", "tick 600", "wait 0.5");
        assertEquals(RED, pixel(0, 60, 65));
        // Thickness grows inward from the box, so with size 4 the left edge covers x 60 to 63 and
        // 70,75 inside the box stays empty.
        assertEquals(RED, pixel(0, 63, 75));
        assertEquals(0, pixel(0, 70, 75));
        // The filled second shape covers its centre 110,25 but not its corner 100,15, the pattern
        // of a filled ellipse in RasterizerTest.
        assertEquals(RED, pixel(0, 110, 25));
        assertEquals(0, pixel(0, 100, 15));
        // The size 4 line at z 115 covers z 113 to 116, so z 120 stays clear.
        assertEquals(RED, pixel(0, 30, 115));
        assertEquals(0, pixel(0, 30, 120));
        // The cancelled drag lies at negative z, so it would fall in region 0,-1, which no other
        // drag touches.
        assertFalse(Files.exists(tile(0, 0, -1)), "the cancelled rectangle is not painted");
    }

    @Test
    void droppedStampsArePickedUpAndTheStampToolPaintsTheMask() throws Exception {
        // The first run exports the bundled stamps, which the test adds files beside.
        run("look");
        Path stamps = game.resolve("config/xaeros-drawings/stamps");
        assertTrue(Files.exists(stamps.resolve("01_square.png")), "the bundled set is exported");
        // Only the top-left 4x4 quarter of the 8x8 image is set opaque; the rest stays fully
        // transparent.
        BufferedImage dots = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        dots.setRGB(0, 0, 4, 4, new int[16], 0, 4);
        for (int i = 0; i < 16; i++) {
            dots.setRGB(i % 4, i / 4, 0xFF000000);
        }
        ImageIO.write(dots, "png", stamps.resolve("20_dots.png").toFile());
        // A 4x4 image and a file that is not a PNG are both expected to be logged as skipped and
        // left out of the selector.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", stamps.resolve("30_tiny.png").toFile());
        Files.writeString(stamps.resolve("40_broken.png"), "not a png");

        // Opens the stamp selector, clicks twice inside it, then presses Bigger brush four times,
        // taking size 4 to 8, before stamping at block 60,65.
        String out = run("click 60 184", "click 167 141", "look", "click 167 153", "look",
                "click 76 116", "click 76 116", "click 76 116", "click 76 116", "click 300 200", "tick 600", "wait 0.5");
        assertTrue(out.contains("Skipping stamp " + stamps.resolve("30_tiny.png")), out);
        assertTrue(out.contains("Skipping stamp " + stamps.resolve("40_broken.png")), out);
        assertTrue(Scripted.after(out, "look", 1).contains("stamp Square | selector open: Square, Dots"), out);
        assertTrue(Scripted.after(out, "look", 2).contains("tool STAMP |"), out);
        assertTrue(Scripted.after(out, "look", 2).contains("stamp Dots | selector closed"), out);
        // A size 8 stamp at 60,65 starts at 56,61, so the set quarter of the mask covers 56 to 59
        // by 61 to 64; 60,64 and 56,65 fall just outside it.
        assertEquals(RED, pixel(0, 56, 61));
        assertEquals(RED, pixel(0, 59, 64));
        assertEquals(0, pixel(0, 60, 64));
        assertEquals(0, pixel(0, 56, 65));
    }

    @Test
    void colourAndSizeControlsAndTheirTooltips() throws Exception {
        // Seven backspaces clear "#E53935" from the hex field. Typing 80 adds an alpha byte, and
        // "8z" makes the text invalid. The size field takes "a5" as 5, then 59, and the last
        // clicks step it 58, 59, 60 and turn fill on.
        List<String> script = new ArrayList<>(List.of("click 80 50", "key backspace", "key backspace", "key backspace",
                "key backspace", "key backspace", "key backspace", "key backspace", "type #00FF00", "look",
                "type 80", "look", "key backspace", "type z", "look", "mouse 34 50", "frame", "key escape",
                "click 36 132", "look", "click 56 116", "key backspace", "type a5", "look", "type 9", "look",
                "key escape", "look", "click 36 116", "click 76 116", "click 76 116", "click 96 116", "look"));
        // Each pair is a mouse position and the tooltip expected there, checked in the frame after
        // the hover.
        String[][] tips = {{"80 50", "Type a colour as #RRGGBB or #RRGGBBAA"}, {"56 116", "Brush size (1-64)"},
            {"36 116", "Smaller brush"}, {"76 116", "Bigger brush"}, {"96 116", "Shapes: filled"},
            {"48 144", "#99E550"}, {"40 74", "Brush"}, {"106 96", "Stamp"}, {"60 184", "Stamp: Square (click to choose)"},
            {"40 213", "Paint on layer 2"}, {"96 213", "Show or hide layer 2"}, {"10 240", "Paint mode"}};
        for (String[] tip : tips) {
            script.add("mouse " + tip[0]);
            script.add("frame");
        }
        String out = run(script.toArray(String[]::new));
        assertTrue(Scripted.after(out, "look", 1).contains("hex #00FF00 (focused)"), out);
        assertTrue(Scripted.after(out, "look", 2).contains("hex #00FF0080 (focused)"), out);
        assertTrue(Scripted.after(out, "look", 3).contains("hex #00FF008z (red) (focused)"), out);
        String labels = "text: -, +, Square, Layer 1, Layer 2, Layer 3, ";
        // While the hex text is invalid, the field shows it as typed, and the tooltip gives the
        // last valid colour.
        assertTrue(Scripted.after(out, "frame", 1).endsWith(labels + "#00FF008z, 4\ntooltip: Current colour: #00FF0080\n"), out);
        // By the second frame the swatch at 36,132 has set #000000 and the size has reached 60.
        assertTrue(Scripted.after(out, "frame", 2).contains(labels + "#000000, 60\n"), out);
        assertTrue(Scripted.after(out, "look", 4).contains("hex #000000 |"), out);
        // Backspace on "4" leaves the field empty, and "a5" gives 5, so the letter is dropped.
        assertTrue(Scripted.after(out, "look", 5).contains("size 5 (focused)"), out);
        assertTrue(Scripted.after(out, "look", 6).contains("size 59 (focused)"), out);
        // Esc ends field focus, and the size keeps the typed 59.
        assertTrue(Scripted.after(out, "look", 7).contains("size 59 | fill off"), out);
        assertTrue(Scripted.after(out, "look", 8).contains("size 60 | fill on"), out);
        for (int i = 0; i < tips.length; i++) {
            assertTrue(Scripted.after(out, "frame", i + 2).endsWith("tooltip: " + tips[i][1] + "\n"), tips[i][1] + "\n" + out);
        }
    }

    @Test
    void layersTakeThePaintAndHiddenOnesAreLeftOutOfRenderPickerAndSave() throws Exception {
        // Paints block 60,65 red on layer 1 and #99E550 on layer 2, then picks there with layer 2
        // shown and again with it hidden. After logout it reloads the same world.
        String out = run("click 300 200", "click 40 213", "click 48 144", "click 300 200",
                "click 84 74", "click 300 200", "look", "click 96 213", "click 300 200", "look", "frame",
                "logout", "world W null mw", "tick 20", "wait 0.5", "tick 1", "look");
        // With both layers shown, the picker takes layer 2's colour.
        assertTrue(Scripted.after(out, "look", 1).contains("hex #99E550 | size 4 | fill off | layer 2"), out);
        // Once layer 2 is hidden, the picker reads the red beneath it on layer 1.
        assertTrue(Scripted.after(out, "look", 2).contains("hex #E53935 |"), out);
        assertTrue(Scripted.after(out, "look", 2).contains("layers 1:shown 2:hidden 3:shown"), out);
        String frame = Scripted.after(out, "frame", 1);
        assertTrue(frame.contains("canvas quad evrolia:canvas/l0/0_0") && !frame.contains("l1/"), out);
        // The hidden state survives the logout and the reload of world W.
        assertTrue(Scripted.after(out, "look", 3).contains("layers 1:shown 2:hidden 3:shown"), out);
        // Layer 2's pixel is read from the layer1 folder.
        assertEquals(0xFF99E550, pixel(1, 60, 65));
    }

    @Test
    void canvasIsSavedPerWorldLoadedOnSwitchAndItsUnusedTexturesReleased() throws Exception {
        // Paints in W, switches to the empty world W2 and back, waits while 200 ticks run, then
        // paints block 210,-105 and logs out at once.
        String out = run("click 300 200", "tick 600", "wait 0.5", "world W2 null mw", "tick 20", "frame",
                "world W null mw", "tick 20", "wait 0.5", "tick 1", "frame", "wait 31", "tick 200",
                "click 10 240", "click 450 30", "logout");
        assertEquals(RED, pixel(0, 60, 65));
        assertTrue(Files.exists(game.resolve("xaeros-drawings/W/null/mw/canvas.json")));
        // The first frame is drawn in W2.
        assertFalse(Scripted.after(out, "frame", 1).contains("quad"), "a new world starts with an empty canvas, paint mode off");
        // The first "tick 1" belongs to the opening script, so the second one follows the return
        // to W.
        assertTrue(Scripted.after(out, "tick 1", 2).contains("Loaded drawings for W/null/mw"), out);
        assertTrue(Scripted.after(out, "frame", 2).contains("canvas quad evrolia:canvas/l0/0_0 blocks 0,0 to 512,512"), out);
        // The tile's texture is released during those 200 ticks after the 31-second wait.
        assertTrue(Scripted.after(out, "tick 200", 1).contains(
                "GPU texture freed: evrolia canvas tile\ntexture released evrolia:canvas/l0/0_0"), out);
        // Block 210,-105 is in region 0,-1 at pixel 210,407, and it was painted just before
        // logout.
        assertEquals(RED, pixel(0, 210, -105), "flushed on logout");
    }
}
