/*
 * Runs a server world with scripted peers and checks the sync packets each peer is reported to
 * receive, the server-side tile files and what a later server loads. serverPixel mirrors
 * PaintingTest's tile maths under the world's data folder, one folder per dimension and layer.
 */
package evrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A dedicated server stand-in keeps the drawings and syncs them to the players. */
class SyncTest {
    @TempDir
    Path dir;

    static int serverPixel(Path world, int layer, int x, int z) throws Exception {
        Path file = world.resolve("data/xaeros-drawings/minecraft_overworld/layer" + layer + "/r." + (x >> 9) + "."
                + (z >> 9) + ".png");
        return ImageIO.read(file.toFile()).getRGB(x & 511, z & 511);
    }

    @Test
    void devsStrokeReachesThePeerIsSavedOnStopAndComesBackFromANewServer() throws Exception {
        Path world = dir.resolve("world");
        // The local player paints #99E550 from block 10,10 to 40,10, then from 10,25 to 40,25,
        // ending the second stroke with Esc before release.
        String out = Scripted.run("fabric", dir.resolve("game"), "server " + world, "peer join Alex", "tick 20",
                "map", "click 10 240", "click 48 144", "mouse 250 145", "press", "mouse 280 145", "release",
                "tick 1", "mouse 250 160", "press", "mouse 280 160", "key escape", "release", "tick 1", "stop");
        // A joining peer first gets a manifest, empty here because nothing is drawn yet.
        assertTrue(out.contains("peer Alex got evrolia:manifest dimension=minecraft:overworld tiles=[]"), out);
        assertTrue(out.contains("peer Alex got evrolia:stroke_op dimension=minecraft:overworld layer=0 argb=FF99E550"
                + " brushSize=4 points=[10,10 40,10]"), out);
        assertTrue(out.contains("peer Alex got evrolia:stroke_op dimension=minecraft:overworld layer=0 argb=FF99E550"
                + " brushSize=4 points=[10,25 40,25]"), "a stroke that Esc ends is sent: " + out);
        assertEquals(0xFF99E550, serverPixel(world, 0, 25, 10));
        // A size 4 stroke at z 10 covers z 8 to 11, so z 13 is unpainted.
        assertEquals(0, serverPixel(world, 0, 25, 13));
        assertFalse(Files.exists(dir.resolve("game/xaeros-drawings")), "nothing is saved locally while synced");

        // A tile over 30000 bytes as PNG, sent in parts.
        BufferedImage noise = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < 512 * 512; i++) {
            noise.setRGB(i % 512, i / 512, random.nextInt() | 0xFF000000);
        }
        // Pixel 502,502 of region -1,-1 is block -10,-10, given a known colour for the picker to
        // find.
        noise.setRGB(502, 502, 0xFF123456);
        Path big = world.resolve("data/xaeros-drawings/minecraft_overworld/layer1/r.-1.-1.png");
        Files.createDirectories(big.getParent());
        ImageIO.write(noise, "png", big.toFile());
        // Over 90000 bytes means the tile takes more than three 30000-byte parts.
        assertTrue(Files.size(big) > 3 * 30000);

        // A second server over the same world, with no peer, lets the client pick at block 25,10,
        // then at block -10,-10.
        out = Scripted.run("fabric", dir.resolve("game"), "server " + world, "tick 25", "map", "click 10 240",
                "click 84 74", "click 265 145", "look", "click 230 125", "look");
        assertTrue(Scripted.after(out, "look", 1).contains("hex #99E550 |"), out);
        assertTrue(Scripted.after(out, "look", 2).contains("hex #123456 |"), out);
    }

    @Test
    void peersOpsArePaintedInTheViewedDimensionAndBadOnesAreDropped() throws Exception {
        Path world = dir.resolve("world");
        // Alex sends five ops. Three are expected to be dropped: one with layer 5, one stroke with
        // no points, and one rectangle 1025 blocks wide. The view then moves to the nether, and
        // Alex strokes the overworld once more.
        String out = Scripted.run("fabric", dir.resolve("game"), "server " + world, "peer join Alex",
                "peer join Bo", "tick 20", "map", "click 10 240", "click 84 74",
                "peer stroke Alex 0 0xFF00FF00 3 -20,-20 -10,-20",
                "peer stroke Alex 5 0xFF0000FF 3 -20,-40 -10,-40",
                "peer stroke Alex 1 0xFF0000FF 3",
                "peer shape Alex 1 0xFF0000FF 3 rect 0,-40 1025,-30",
                "peer stamp Alex 1 0xFF0000FF 8 8 ff 20,-40",
                "tick 1", "click 225 115", "look", "click 260 95", "look",
                "dim the_nether", "tick 25", "click 10 240",
                "peer stroke Alex 0 0xFFFF00FF 3 100,100 110,100", "tick 1", "click 345 235", "look", "stop");
        // Each match either takes text up to and including one of Bo's op lines, kept through $1,
        // or takes the rest, so only those lines remain, in order.
        String relayed = out.replaceAll("(?s).*?(peer Bo got evrolia:(stroke|shape|stamp)_op[^\n]*\n)|.*", "$1");
        assertEquals("peer Bo got evrolia:stroke_op dimension=minecraft:overworld layer=0 argb=FF00FF00 brushSize=3"
                + " points=[-20,-20 -10,-20]\n"
                + "peer Bo got evrolia:stamp_op dimension=minecraft:overworld layer=1 argb=FF0000FF size=8 maskSize=8"
                + " maskBits=ff x=20 z=-40\n"
                + "peer Bo got evrolia:stroke_op dimension=minecraft:overworld layer=0 argb=FFFF00FF brushSize=3"
                + " points=[100,100 110,100]\n", relayed);
        assertFalse(out.contains("peer Alex got evrolia:stroke_op"), "not relayed back to the sender");
        assertTrue(Scripted.after(out, "look", 1).contains("hex #00FF00 |"), out);
        // Block 20,-40 is where the stamp op was aimed. The pick there finds no paint even though
        // that op was relayed to Bo.
        assertTrue(Scripted.after(out, "look", 2).contains("hex #203040 |"), "bad ops change nothing: " + out);
        // Block 105,100 is painted only in the overworld, and the view is now the nether.
        assertTrue(Scripted.after(out, "look", 3).contains("hex #203040 |"), "other dimension: " + out);
        assertEquals(0xFF00FF00, serverPixel(world, 0, -15, -20));
        assertEquals(0, serverPixel(world, 0, -15, -40));
        // The stamp op sent for layer 1 left the server with no layer1 folder.
        assertFalse(Files.exists(world.resolve("data/xaeros-drawings/minecraft_overworld/layer1")));
    }
}
