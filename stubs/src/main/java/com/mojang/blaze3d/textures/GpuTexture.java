/** Stand-in for Minecraft's GpuTexture: no GPU memory is taken; closing it prints that it was freed. */
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;

    public GpuTexture(String label) {
        this.label = label;
    }

    @Override
    public void close() {
        System.out.println("GPU texture freed: " + label);
    }
}
