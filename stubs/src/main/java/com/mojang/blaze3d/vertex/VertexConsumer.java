/** Stand-in for Minecraft's VertexConsumer: position, uv and colour of each vertex. */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int r, int g, int b, int a);
}
