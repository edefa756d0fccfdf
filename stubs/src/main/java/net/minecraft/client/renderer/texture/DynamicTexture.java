/** Stand-in for Minecraft's DynamicTexture: a texture backed by a NativeImage; nothing is uploaded. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    public void upload() {
    }

    @Override
    public void close() {
        pixels.close();
    }
}
