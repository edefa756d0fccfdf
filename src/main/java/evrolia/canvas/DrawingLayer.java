/*
 * Stores one layer as a sparse map of 512×512 tiles keyed by packed region coordinates. Block
 * writes split each coordinate into a region part and a local part, creating the tile on first
 * write. Reads of unpainted regions return 0 without allocating anything. Tiles own native images,
 * so replacing or clearing them closes the old ones.
 */
package evrolia.canvas;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

/**
 * Sparse grid of {@link DrawingTile}s keyed by region coords. Block (bx, bz) -> region
 * (bx >> 9, bz >> 9); region (rx, rz) occupies blocks [rx*512, rx*512 + 512).
 */
public final class DrawingLayer implements PixelSink {
    private final Long2ObjectOpenHashMap<DrawingTile> tiles = new Long2ObjectOpenHashMap<>();
    private boolean visible = true;

    /**
     * Puts rz in the high 32 bits and rx in the low 32. Masking rx keeps a negative rx's sign
     * extension from overwriting rz. For example, key(1, -1) is 0xFFFFFFFF00000001.
     */
    public static long key(int rx, int rz) {
        return ((long) rz << 32) | (rx & 0xFFFFFFFFL);
    }

    public DrawingTile tileAt(int rx, int rz) {
        return tiles.get(key(rx, rz));
    }

    public DrawingTile tileAtOrCreate(int rx, int rz) {
        // Creates an empty tile lazily, so every setPixel call allocates a region on first touch.
        return tiles.computeIfAbsent(key(rx, rz), k -> new DrawingTile());
    }

    public void putTile(int rx, int rz, DrawingTile tile) {
        // A tile replaced at the same key is closed so that its image and texture are freed.
        DrawingTile prev = tiles.put(key(rx, rz), tile);
        if (prev != null) {
            prev.close();
        }
    }

    public Long2ObjectOpenHashMap<DrawingTile> tiles() {
        return tiles;
    }

    @Override
    public void setPixel(int blockX, int blockZ, int argb) {
        // The arithmetic shift floors negative coordinates. Block -1 maps to region -1, and -1 &
        // MASK gives local 511.
        tileAtOrCreate(blockX >> DrawingTile.SHIFT, blockZ >> DrawingTile.SHIFT)
                .setPixel(blockX & DrawingTile.MASK, blockZ & DrawingTile.MASK, argb);
    }

    public int getPixelArgb(int blockX, int blockZ) {
        DrawingTile tile = tileAt(blockX >> DrawingTile.SHIFT, blockZ >> DrawingTile.SHIFT);
        return tile == null ? 0 : tile.getPixelArgb(blockX & DrawingTile.MASK, blockZ & DrawingTile.MASK);
    }

    public boolean visible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void clearAndClose() {
        // Closes every tile before dropping the map entries; otherwise their native images would
        // leak.
        tiles.values().forEach(DrawingTile::close);
        tiles.clear();
    }
}
