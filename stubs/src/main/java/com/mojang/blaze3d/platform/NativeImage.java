/** Stand-in for Minecraft's NativeImage: ARGB pixels held in a BufferedImage, PNG through javax.imageio. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    /**
     * The clear flag is ignored: pixels always start zeroed, unlike the real class when clear is
     * false.
     */
    public NativeImage(int width, int height, boolean clear) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) {
            throw new IOException("Not an image");
        }
        int w = read.getWidth();
        int h = read.getHeight();
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(0, 0, w, h, read.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return new NativeImage(argb);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getPixel(int x, int y) {
        return image.getRGB(x, y);
    }

    public void setPixel(int x, int y, int argb) {
        image.setRGB(x, y, argb);
    }

    public void writeToFile(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }

    /**
     * Frees nothing, unlike the real class, which frees its native pixel memory.
     */
    @Override
    public void close() {
    }
}
