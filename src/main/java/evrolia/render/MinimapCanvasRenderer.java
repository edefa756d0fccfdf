/*
 * Draws the canvas into the minimap around the camera. It turns a zoom-scaled block radius into a
 * range of tile indices and shifts the pose so positions are relative to the camera block. For
 * each visible layer it then emits one full-texture quad per non-empty tile in that range, and it
 * flushes each tile's batch before the next.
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

/**
 * Draws the visible canvas tiles of all three layers into the minimap, one 512-block
 * textured quad per non-empty tile.
 */
public final class MinimapCanvasRenderer {

    private MinimapCanvasRenderer() {}

    public static void render(PoseStack pose, XaeroBufferProvider buffers,
                              int cameraBlockX, int cameraBlockZ, double zoom) {
        DrawingCanvas canvas = DrawingSession.canvas();
        // The half-width in blocks is 256 divided by zoom, plus one tile of margin. Zoom is
        // floored at 0.01 so the division stays finite. For zoom 2 this gives ceil(128) = 128
        // blocks plus DrawingTile.SIZE.
        int halfExtent = (int) Math.ceil(256.0 / Math.max(zoom, 0.01)) + DrawingTile.SIZE;
        // The arithmetic right shift floors toward negative infinity, so block -1 falls in tile
        // -1, not tile 0.
        int minRx = (cameraBlockX - halfExtent) >> DrawingTile.SHIFT;
        int maxRx = (cameraBlockX + halfExtent) >> DrawingTile.SHIFT;
        int minRz = (cameraBlockZ - halfExtent) >> DrawingTile.SHIFT;
        int maxRz = (cameraBlockZ + halfExtent) >> DrawingTile.SHIFT;

        pose.pushPose();
        // The camera is subtracted once here, so tile corners can be given in absolute block
        // coordinates below.
        pose.translate(-cameraBlockX, -cameraBlockZ, 0f);
        Matrix4f m = pose.last().pose();

        for (int li = 0; li < DrawingCanvas.LAYER_COUNT; li++) {
            DrawingLayer layer = canvas.layer(li);
            // Hidden layers are skipped entirely, so their tiles are neither looked up nor
            // prepared.
            if (!layer.visible()) {
                continue;
            }
            for (int rz = minRz; rz <= maxRz; rz++) {
                for (int rx = minRx; rx <= maxRx; rx++) {
                    DrawingTile tile = layer.tileAt(rx, rz);
                    // Missing tiles and empty tiles are skipped before any render type is
                    // prepared.
                    if (tile == null || tile.isEmpty()) {
                        continue;
                    }
                    RenderType type = tile.prepareRenderType(li, rx, rz);
                    VertexConsumer vc = buffers.getBuffer(type);
                    // Shifting the tile index back up gives the tile's first block, and the quad
                    // spans DrawingTile.SIZE blocks from there.
                    float x0 = rx << DrawingTile.SHIFT;
                    float z0 = rz << DrawingTile.SHIFT;
                    float x1 = x0 + DrawingTile.SIZE;
                    float z1 = z0 + DrawingTile.SIZE;
                    // Corner order is (x0,z1), (x1,z1), (x1,z0), (x0,z0), with u following x and v
                    // following z, so the texture's v = 0 row sits on the tile's low-z edge.
                    texturedVertex(vc, m, x0, z1, 0f, 1f);
                    texturedVertex(vc, m, x1, z1, 1f, 1f);
                    texturedVertex(vc, m, x1, z0, 1f, 0f);
                    texturedVertex(vc, m, x0, z0, 0f, 0f);
                    // Each tile prepares its own render type, so its quad is flushed right away
                    // instead of being left in a shared buffer.
                    buffers.endBatch(type);
                }
            }
        }

        pose.popPose();
    }

    /**
     * Scratch vector shared by every vertex call. Each call copies its components into the vertex
     * right after the transform, so no result may be kept across calls.
     */
    private static final Vector3f POSITION = new Vector3f();

    private static void texturedVertex(VertexConsumer vc, Matrix4f m, float x, float z, float u, float v) {
        m.transformPosition(x, z, 0f, POSITION);
        vc.addVertex(POSITION.x(), POSITION.y(), POSITION.z()).setUv(u, v).setColor(255, 255, 255, 255);
    }

    private static void colorVertex(VertexConsumer vc, Matrix4f m, float x, float z, int r, int g, int b) {
        m.transformPosition(x, z, 0f, POSITION);
        vc.addVertex(POSITION.x(), POSITION.y(), POSITION.z()).setColor(r, g, b, 100);
    }

}
