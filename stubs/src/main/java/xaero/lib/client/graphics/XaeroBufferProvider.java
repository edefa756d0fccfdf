/**
 * Stand-in for Xaero's buffer provider: nothing is rendered; the quads submitted for each render
 * type are recorded when the batch ends, as their bounding rectangles.
 */
package xaero.lib.client.graphics;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public class XaeroBufferProvider {
    public record Quad(RenderType type, float minX, float minY, float maxX, float maxY) {
    }

    public final List<Quad> drawn = new ArrayList<>();
    private final Map<RenderType, List<float[]>> pending = new LinkedHashMap<>();

    public VertexConsumer getBuffer(RenderType type) {
        List<float[]> vertices = pending.computeIfAbsent(type, t -> new ArrayList<>());
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                // Only x and y are kept: z here, and UV and colour below, are ignored, where the
                // game's vertex buffers store all of them.
                vertices.add(new float[] {x, y});
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                return this;
            }
        };
    }

    public void endBatch(RenderType type) {
        List<float[]> vertices = pending.remove(type);
        for (int i = 0; vertices != null && i + 3 < vertices.size(); i += 4) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (float[] v : vertices.subList(i, i + 4)) {
                minX = Math.min(minX, v[0]);
                minY = Math.min(minY, v[1]);
                maxX = Math.max(maxX, v[0]);
                maxY = Math.max(maxY, v[1]);
            }
            drawn.add(new Quad(type, minX, minY, maxX, maxY));
        }
    }

    public void endBatch() {
        for (RenderType type : new ArrayList<>(pending.keySet())) {
            endBatch(type);
        }
    }
}
