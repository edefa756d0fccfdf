package evrolia.canvas;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import evrolia.render.CanvasRenderTypes;

/**
 * One 512×512 region of a layer, one block per pixel.
 *
 * The CPU-side {@link NativeImage} is authoritative; after any pixel change the GPU
 * texture is re-uploaded (full upload) just before the next render.
 * The GPU texture is created on first render and can be freed once it has not been
 * rendered for a while.
 */
public final class DrawingTile implements AutoCloseable {
    /**
     * SIZE, SHIFT and MASK must agree: 1 << 9 = 512 and MASK = 511.
     */
    public static final int SIZE = 512;
    public static final int SHIFT = 9;
    public static final int MASK = SIZE - 1;

    /** DynamicTexture that shares the tile's image instead of copying it. */
    private static final class TileTexture extends DynamicTexture {
        TileTexture(NativeImage image) {
            super(() -> "evrolia canvas tile", image);
        }

        @Override
        public void close() {
            // Owner (DrawingTile) keeps the NativeImage; free only the GPU texture here.
            if (texture != null) {
                texture.close();
                texture = null;
            }
        }
    }

    private final NativeImage image;
    private DynamicTexture texture;
    private Identifier textureLocation;
    private RenderType renderType;
    private boolean gpuDirty;
    /** Dirty since the last save (independent of GPU upload state). */
    private boolean dirtySinceSave;
    private int paintedPixels;
    private long lastRenderedNanos;

    public DrawingTile() {
        // The calloc flag zero-fills memory, so a new tile starts fully transparent, matching
        // paintedPixels == 0.
        image = new NativeImage(SIZE, SIZE, true);
    }

    /** Wraps an existing image (takes ownership). */
    public DrawingTile(NativeImage loaded) {
        image = loaded;
        // Count non-zero pixels so isEmpty() is correct for loaded images; the image must be at
        // least SIZE×SIZE.
        for (int z = 0; z < SIZE; z++) {
            for (int x = 0; x < SIZE; x++) {
                if (image.getPixel(x, z) != 0) {
                    paintedPixels++;
                }
            }
        }
    }

    public void setPixel(int localX, int localZ, int argb) {
        int prev = image.getPixel(localX, localZ);
        // An unchanged pixel returns early, so neither dirty flag is set.
        if (prev == argb) {
            return;
        }
        // Counting uses the whole ARGB value: 0x00FF0000 counts as painted here, although
        // sampleTopArgb treats it as transparent.
        if (prev == 0 && argb != 0) {
            paintedPixels++;
        } else if (prev != 0 && argb == 0) {
            paintedPixels--;
        }
        image.setPixel(localX, localZ, argb);
        gpuDirty = true;
        dirtySinceSave = true;
    }

    public int getPixelArgb(int localX, int localZ) {
        return image.getPixel(localX, localZ);
    }

    public boolean isEmpty() {
        return paintedPixels == 0;
    }

    public boolean isDirtySinceSave() {
        return dirtySinceSave;
    }

    public void markSaved() {
        dirtySinceSave = false;
    }

    public NativeImage image() {
        return image;
    }

    /**
     * Ensures the GPU texture exists and is in sync, marking it as used now.
     * Returns the renderType.
     */
    public RenderType prepareRenderType(int layerIndex, int rx, int rz) {
        lastRenderedNanos = System.nanoTime();
        if (texture == null) {
            // TileTexture shares this image, so closing the texture never frees the pixels.
            texture = new TileTexture(image);
            // e.g. layer 1, region (-3, 5) gives "canvas/l1/n3_5".
            textureLocation = Identifier.fromNamespaceAndPath(
                    "evrolia", "canvas/l" + layerIndex + "/"
                            + name(rx) + "_" + name(rz));
            Minecraft.getInstance().getTextureManager().register(textureLocation, texture);
            renderType = CanvasRenderTypes.canvas(textureLocation);
            // Cleared because the texture was just built from the current image.
            gpuDirty = false;
        } else if (gpuDirty) {
            // Full re-upload of the image.
            texture.upload();
            gpuDirty = false;
        }
        return renderType;
    }

    /** Frees the GPU texture if it has not been rendered since {@code cutoffNanos}. */
    public void releaseTextureIfUnusedSince(long cutoffNanos) {
        // The next prepareRenderType recreates and re-registers the texture, re-reading the image.
        if (texture != null && lastRenderedNanos < cutoffNanos) {
            // Releasing closes the TileTexture, which frees only the GPU side; the CPU image and
            // its pixels stay.
            Minecraft.getInstance().getTextureManager().release(textureLocation);
            texture = null;
            textureLocation = null;
            renderType = null;
        }
    }

    private static String name(int v) {
        // Negatives get an "n" prefix instead of "-": -3 gives "n3" and 7 gives "7".
        return v < 0 ? "n" + (-v) : String.valueOf(v);
    }

    @Override
    public void close() {
        if (texture != null) {
            Minecraft.getInstance().getTextureManager().release(textureLocation);
            texture = null;
        }
        // The image is closed last; the tile must not be used after close().
        image.close();
    }
}
