/*
 * Draws the canvas and a brush preview into the world map. The visible block rectangle is turned
 * into a tile-index range padded by one tile on each side. Each visible layer's non-empty tiles
 * are then emitted as textured quads, from the lowest layer index up. After the tiles, an optional
 * translucent preview is drawn at the cursor. Its shape depends on the session's current tool and
 * whether a shape drag is active, and all preview geometry goes through one cursor render type
 * that is flushed once.
 */
package evrolia.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import xaero.lib.client.graphics.XaeroBufferProvider;

import evrolia.canvas.DrawingCanvas;
import evrolia.canvas.DrawingLayer;
import evrolia.canvas.DrawingSession;
import evrolia.canvas.DrawingTile;
import evrolia.canvas.Stamp;
import evrolia.util.StampLibrary;

/**
 * Draws the visible canvas tiles into the world map, inside the map view transform.
 * Positions are emitted in block coordinates minus the floored camera position.
 *
 * <p>Every visible layer's tiles are submitted in layer order, low to high, each through the
 * render type its tile prepares. Layer visibility is checked per tile at render time.
 */
public final class WorldMapCanvasRenderer {

    private WorldMapCanvasRenderer() {}

    /**
     * @param cursorBlockX/Z the cursor position in block coordinates
     * @param showCursor     whether the brush preview should be drawn
     */
    public static void render(PoseStack pose, XaeroBufferProvider buffers,
                              int flooredCameraX, int flooredCameraZ,
                              double cameraX, double cameraZ, double scale,
                              int screenWidth, int screenHeight,
                              int cursorBlockX, int cursorBlockZ, boolean showCursor) {
        DrawingCanvas canvas = DrawingSession.canvas();
        // The screen size divided by scale is used as the block half-extent on each axis around
        // the camera.
        double halfW = screenWidth / scale;
        double halfH = screenHeight / scale;
        // The shift floors negative blocks toward lower tile indices, for example -200 lands in
        // tile -1. The extra tile on each side is a margin beyond the computed range.
        int minRx = ((int) Math.floor(cameraX - halfW) >> DrawingTile.SHIFT) - 1;
        int maxRx = ((int) Math.ceil(cameraX + halfW) >> DrawingTile.SHIFT) + 1;
        int minRz = ((int) Math.floor(cameraZ - halfH) >> DrawingTile.SHIFT) - 1;
        int maxRz = ((int) Math.ceil(cameraZ + halfH) >> DrawingTile.SHIFT) + 1;

        pose.pushPose();
        // Subtracting the floored camera turns absolute block corners into camera-relative
        // positions. The z offset of 1 is applied to everything drawn in this pass, including the
        // preview.
        pose.translate(-flooredCameraX, -flooredCameraZ, 1f);
        Matrix4f m = pose.last().pose();

        // Bottom layer first, so each layer blends over the ones below it.
        for (int li = 0; li < DrawingCanvas.LAYER_COUNT; li++) {
            DrawingLayer layer = canvas.layer(li);
            if (!layer.visible()) {
                continue;
            }
            for (int rz = minRz; rz <= maxRz; rz++) {
                for (int rx = minRx; rx <= maxRx; rx++) {
                    DrawingTile tile = layer.tileAt(rx, rz);
                    if (tile == null || tile.isEmpty()) {
                        continue;
                    }
                    // Each tile supplies its own render type for its layer and index, so every
                    // tile is flushed separately after its four vertices.
                    RenderType type = tile.prepareRenderType(li, rx, rz);
                    VertexConsumer vc = buffers.getBuffer(type);
                    float x0 = rx << DrawingTile.SHIFT;
                    float z0 = rz << DrawingTile.SHIFT;
                    float x1 = x0 + DrawingTile.SIZE;
                    float z1 = z0 + DrawingTile.SIZE;
                    // Corners are (x0,z1), (x1,z1), (x1,z0), (x0,z0), with u following x and v
                    // following z, so the texture spans the tile once.
                    texturedVertex(vc, m, x0, z1, 0f, 1f);
                    texturedVertex(vc, m, x1, z1, 1f, 1f);
                    texturedVertex(vc, m, x1, z0, 1f, 0f);
                    texturedVertex(vc, m, x0, z0, 0f, 0f);
                    buffers.endBatch(type);
                }
            }
        }

        if (showCursor) {
            // The preview is drawn after every layer, so it sits over the canvas.
            renderPreview(m, buffers, cursorBlockX, cursorBlockZ);
        }

        pose.popPose();
    }

    private static void renderPreview(Matrix4f m, XaeroBufferProvider buffers,
                                      int blockX, int blockZ) {
        int size = DrawingSession.brushSize();
        // For the eraser, -1 has every channel bit set, so r, g and b all become 255 and the
        // preview is white.
        int argb = DrawingSession.tool() == DrawingSession.Tool.ERASER
                ? -1 : DrawingSession.colorArgb();
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        RenderType type = CanvasRenderTypes.cursor();
        VertexConsumer vc = buffers.getBuffer(type);
        DrawingSession.Tool tool = DrawingSession.tool();
        boolean dragging = DrawingSession.shapeDragActive();
        int ax = DrawingSession.shapeAnchorX();
        int az = DrawingSession.shapeAnchorZ();
        // The stamp preview is shown whether or not a drag is active. Line, rectangle and ellipse
        // previews need an active drag, and every other case falls back to a square brush
        // footprint.
        if (tool == DrawingSession.Tool.STAMP) {
            stampPreview(vc, m, blockX, blockZ, size, r, g, b);
        } else if (tool == DrawingSession.Tool.LINE && dragging) {
            thickLine(vc, m, ax, az, blockX, blockZ, size, r, g, b);
        } else if (tool == DrawingSession.Tool.RECT && dragging) {
            rectPreview(vc, m, ax, az, blockX, blockZ, size, r, g, b);
        } else if (tool == DrawingSession.Tool.ELLIPSE && dragging) {
            ellipsePreview(vc, m, ax, az, blockX, blockZ, size, r, g, b);
        } else {
            // The square is centred on the block centre. For size 3 at block 10 it spans 10.5 -
            // 1.5 = 9 to 12, covering blocks 9, 10 and 11.
            float half = size / 2f;
            quad(vc, m, blockX + 0.5f - half, blockZ + 0.5f - half,
                    blockX + 0.5f + half, blockZ + 0.5f + half, r, g, b);
        }
        // A single flush covers all preview geometry, since every branch writes into the same
        // cursor buffer.
        buffers.endBatch(type);
    }

    private static void quad(VertexConsumer vc, Matrix4f m,
                             float x0, float z0, float x1, float z1, int r, int g, int b) {
        // All four corners share one colour, and colorVertex gives every vertex alpha 100.
        colorVertex(vc, m, x0, z1, r, g, b);
        colorVertex(vc, m, x1, z1, r, g, b);
        colorVertex(vc, m, x1, z0, r, g, b);
        colorVertex(vc, m, x0, z0, r, g, b);
    }

    /** Thick-line draw quad between two block centers. */
    private static void thickLine(VertexConsumer vc, Matrix4f m,
                                  int x0, int z0, int x1, int z1, int width, int r, int g, int b) {
        // The offsets are measured between block centres; the +0.5 added to each endpoint below
        // moves it from the block corner to the centre.
        float dx = x1 - x0;
        float dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // When both ends are the same block the direction is undefined, so a square of the line
        // width is drawn around that centre instead.
        if (len < 1e-3f) {
            quad(vc, m, x0 + 0.5f - width / 2f, z0 + 0.5f - width / 2f,
                    x0 + 0.5f + width / 2f, z0 + 0.5f + width / 2f, r, g, b);
            return;
        }
        // (-dz, dx) scaled by width/2 over the length is the perpendicular half-width. From (0,0)
        // to (4,0) with width 2 it gives px = 0 and pz = 1, so the band runs from z = -0.5 to 1.5
        // along x = 0.5 to 4.5. The ends are not extended past either centre.
        float px = -dz / len * width / 2f;
        float pz = dx / len * width / 2f;
        colorVertex(vc, m, x0 + 0.5f + px, z0 + 0.5f + pz, r, g, b);
        colorVertex(vc, m, x1 + 0.5f + px, z1 + 0.5f + pz, r, g, b);
        colorVertex(vc, m, x1 + 0.5f - px, z1 + 0.5f - pz, r, g, b);
        colorVertex(vc, m, x0 + 0.5f - px, z0 + 0.5f - pz, r, g, b);
    }

    private static void rectPreview(VertexConsumer vc, Matrix4f m,
                                    int ax, int az, int bx, int bz, int t, int r, int g, int b) {
        float minX = Math.min(ax, bx);
        // The +1 includes the far block, so dragging from 2 to 5 covers x = 2 to 6, four blocks.
        float maxX = Math.max(ax, bx) + 1;
        float minZ = Math.min(az, bz);
        float maxZ = Math.max(az, bz) + 1;
        if (DrawingSession.fillShapes()) {
            quad(vc, m, minX, minZ, maxX, maxZ, r, g, b);
            return;
        }
        // Thickness is capped at half the shorter side, so opposite bands meet in the middle at
        // most. For a 3 by 10 rectangle with thickness 4, th becomes 1.5.
        float th = Math.min(t, Math.min(maxX - minX, maxZ - minZ) / 2f);
        // The top and bottom bands span the full width, and the side bands only fill the gap
        // between them, so no corner area is drawn twice.
        quad(vc, m, minX, minZ, maxX, minZ + th, r, g, b);
        quad(vc, m, minX, maxZ - th, maxX, maxZ, r, g, b);
        quad(vc, m, minX, minZ + th, minX + th, maxZ - th, r, g, b);
        quad(vc, m, maxX - th, minZ + th, maxX, maxZ - th, r, g, b);
    }

    /** Ring approximation as 48 quads (band or filled disc). */
    private static void ellipsePreview(VertexConsumer vc, Matrix4f m,
                                       int ax, int az, int bx, int bz,
                                       int t, int r, int g, int b) {
        // The centre of the inclusive block box. From 0 to 4 it gives (0 + 4 + 1) / 2 = 2.5, and
        // the radius is (4 + 1) / 2 = 2.5, so the ellipse touches x = 0 and x = 5.
        float cx = (Math.min(ax, bx) + Math.max(ax, bx) + 1) / 2f;
        float cz = (Math.min(az, bz) + Math.max(az, bz) + 1) / 2f;
        float ra = (Math.abs(bx - ax) + 1) / 2f;
        float rb = (Math.abs(bz - az) + 1) / 2f;
        boolean filled = DrawingSession.fillShapes();
        // When the thickness reaches the radius, the inner radius clamps to 0 and the ring closes
        // into a full disc.
        float innerA = Math.max(0f, ra - t);
        float innerB = Math.max(0f, rb - t);
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments;
            double a1 = 2 * Math.PI * (i + 1) / segments;
            float ox0 = cx + (float) (Math.cos(a0) * ra);
            float oz0 = cz + (float) (Math.sin(a0) * rb);
            float ox1 = cx + (float) (Math.cos(a1) * ra);
            float oz1 = cz + (float) (Math.sin(a1) * rb);
            // With fill on, both inner points collapse onto the centre, so each quad becomes a
            // pie-slice wedge instead of a band segment.
            float ix0 = filled ? cx : cx + (float) (Math.cos(a0) * innerA);
            float iz0 = filled ? cz : cz + (float) (Math.sin(a0) * innerB);
            float ix1 = filled ? cx : cx + (float) (Math.cos(a1) * innerA);
            float iz1 = filled ? cz : cz + (float) (Math.sin(a1) * innerB);
            // Each segment is emitted as a quad from the outer arc chord to the matching inner
            // chord.
            colorVertex(vc, m, ox0, oz0, r, g, b);
            colorVertex(vc, m, ox1, oz1, r, g, b);
            colorVertex(vc, m, ix1, iz1, r, g, b);
            colorVertex(vc, m, ix0, iz0, r, g, b);
        }
    }

    /** Stamp silhouette preview: one quad per set mask cell, centered on the cursor. */
    private static void stampPreview(VertexConsumer vc, Matrix4f m,
                                     int cx, int cz, int size, int r, int g, int b) {
        // The footprint is at least 4 blocks. The mask is scaled to fit it, so a 16-cell mask at
        // size 6 gives 0.375 blocks per cell.
        int s = Math.max(4, size);
        Stamp stamp = StampLibrary.selected();
        float scale = (float) s / stamp.maskSize();
        // The integer division s / 2 sets the origin without the +0.5 centre offset used by the
        // brush. For s = 5 the silhouette spans from cursor - 2 to cursor + 3.
        float originX = cx - s / 2;
        float originZ = cz - s / 2;
        for (int pz = 0; pz < stamp.maskSize(); pz++) {
            for (int px = 0; px < stamp.maskSize(); px++) {
                // Only set mask cells produce a quad, so unset cells leave gaps in the silhouette.
                if (stamp.isSet(px, pz)) {
                    quad(vc, m, originX + px * scale, originZ + pz * scale,
                            originX + (px + 1) * scale, originZ + (pz + 1) * scale, r, g, b);
                }
            }
        }
    }

    /**
     * Scratch vector shared by both vertex helpers. Its components are copied into the vertex
     * right after each transform.
     */
    private static final Vector3f POSITION = new Vector3f();

    private static void texturedVertex(VertexConsumer vc, Matrix4f m, float x, float z, float u, float v) {
        m.transformPosition(x, z, 0f, POSITION);
        vc.addVertex(POSITION.x(), POSITION.y(), POSITION.z()).setUv(u, v).setColor(255, 255, 255, 255);
    }

    private static void colorVertex(VertexConsumer vc, Matrix4f m, float x, float z, int r, int g, int b) {
        m.transformPosition(x, z, 0f, POSITION);
        // Preview vertices carry a fixed alpha of 100, so the preview stays see-through over the
        // canvas.
        vc.addVertex(POSITION.x(), POSITION.y(), POSITION.z()).setColor(r, g, b, 100);
    }

}
