/*
 * Starts the mod on each of the two loaders and checks the startup lines, paint mode, the Esc
 * order and what the map frame draws. A map click maps to a block by subtracting 240,135.
 */
package evrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod starts on Fabric and NeoForge with its mixin applied, paint mode and Esc, the map render. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void fabricStartsTheModAndTheMapHasThePaintToggle() throws Exception {
        // Hovering 10,240 before clicking checks that control's tooltip, and the click turns paint
        // mode on.
        String out = Scripted.run("fabric", dir, "map", "mouse 10 240", "frame", "click 10 240", "look");
        assertTrue(out.contains("Xaero's Drawings initializing (Fabric)"), out);
        assertTrue(out.contains("fabric: started evrolia (Xaero's Drawings)"), out);
        assertEquals("tooltip: Paint mode\n", Scripted.after(out, "frame", 1));
        assertTrue(Scripted.after(out, "click 10 240", 1).contains("Paint mode enabled"), out);
        assertTrue(Scripted.after(out, "look", 1).contains("map open | paint on | tool BRUSH | panel shown"), out);
    }

    @Test
    void neoforgeStartsTheModAndSyncsAStrokeThroughItsChannels() throws Exception {
        Path world = dir.resolve("world");
        // With a server world and a peer, a drag from block 10,10 to 40,10 must reach the peer
        // over the network and land in the server's tile file.
        String out = Scripted.run("neoforge", dir.resolve("game"), "server " + world, "peer join Alex", "tick 20",
                "map", "click 10 240", "mouse 250 145", "press", "mouse 280 145", "release", "tick 1", "stop");
        assertTrue(out.contains("Xaero's Drawings initializing (NeoForge)"), out);
        assertTrue(out.contains("neoforge: started evrolia ([evrolia.neoforge262.EvroLiaNeoForge]"), out);
        assertTrue(Scripted.after(out, "click 10 240", 1).contains("Paint mode enabled"), out);
        assertTrue(out.contains("peer Alex got evrolia:stroke_op dimension=minecraft:overworld layer=0 argb=FFE53935"), out);
        // Block 25,10 is mid-stroke, read from the server-side files through SyncTest's helper.
        assertEquals(0xFFE53935, SyncTest.serverPixel(world, 0, 25, 10));
    }

    @Test
    void escPeelsBackFieldFocusThenPaintModeThenClosesTheMap() throws Exception {
        // Focuses the hex field, then presses Esc three times and records the state after each
        // press.
        String out = Scripted.run("fabric", dir, "map", "click 10 240", "click 60 50", "look",
                "key escape", "look", "key escape", "look", "key escape", "look");
        // The first Esc only clears focus and leaves paint mode on, the second turns paint mode
        // off, and the third closes the map.
        assertTrue(Scripted.after(out, "look", 1).contains("paint on | tool BRUSH | panel shown | hex #E53935 (focused)"));
        String unfocused = Scripted.after(out, "look", 2);
        assertTrue(unfocused.contains("map open | paint on") && !unfocused.contains("focused"), out);
        assertTrue(Scripted.after(out, "look", 3).contains("map open | paint off | tool BRUSH | panel hidden"), out);
        assertEquals("map closed\n", Scripted.after(out, "key escape", 3));
    }

    @Test
    void mapDrawsVisibleLayersAndEachToolsCursorButNothingWithTheUiHidden() throws Exception {
        // Paints block 60,65 on layer 1, then block 110,85 on layer 2, and frames once after each
        // step, once with the stamp tool and once after F1.
        String out = Scripted.run("fabric", dir, "world W null mw", "tick 20", "map", "click 10 240",
                "click 300 200", "frame",
                // select layer 2, paint there, hide layer 1
                "click 40 210", "click 350 220", "click 94 200", "frame",
                // the stamp tool: its preview is one quad per set cell of the 16x16 bundled stamp
                "click 100 96", "mouse 300 60", "frame",
                "key f1", "frame");
        // The frame with the brush is one canvas quad, a one-quad cursor preview and the panel's
        // text labels, in that order.
        assertTrue(Scripted.after(out, "frame", 1).endsWith(
                "canvas quad evrolia:canvas/l0/0_0 blocks 0,0 to 512,512\ncursor preview 1 quads\n"
                + "text: -, +, Square, Layer 1, Layer 2, Layer 3, #E53935, 4\n"), out);
        String hidden = Scripted.after(out, "frame", 2);
        assertTrue(hidden.contains("evrolia:canvas/l1/0_0") && !hidden.contains("l0/"), out);
        assertTrue(Scripted.after(out, "frame", 3).contains("cursor preview 256 quads"), out);
        // After F1, the frame prints nothing at all.
        assertEquals("", Scripted.after(out, "frame", 4));
    }
}
