/** Stand-in for Minecraft's DynamicTexture: a texture backed by a NativeImage; uploads are counted. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;
    public int uploads;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public void upload() {
        uploads++;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
