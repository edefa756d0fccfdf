/**
 * Stand-in for Minecraft's DynamicTexture: a texture backed by a NativeImage, with a GPU texture that nothing
 * is uploaded to; closing it frees both.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        this.texture = new GpuTexture(label.get());
    }

    public void upload() {
    }

    @Override
    public void close() {
        pixels.close();
        super.close();
    }
}
