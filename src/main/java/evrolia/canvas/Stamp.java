/*
 * Describes a named square stamp mask, with helpers to read cells and to pack or unpack it one bit
 * per cell.
 */
package evrolia.canvas;

/**
 * A stamp: a named square mask painted by the stamp tool.
 */
public record Stamp(String name, int maskSize, boolean[] mask) {
    public static final int MIN_SIZE = 8;
    public static final int MAX_SIZE = 32;

    /**
     * Out-of-range coordinates return false instead of throwing.
     */
    public boolean isSet(int px, int pz) {
        return px >= 0 && px < maskSize && pz >= 0 && pz < maskSize
                && mask[pz * maskSize + px];
    }

    /** Row-major, LSB-first bit packing. */
    public byte[] packBits() {
        // Rounds up to whole bytes, so an 8×8 mask packs into 8 bytes. Cell i goes to bit i%8 of
        // byte i/8.
        byte[] out = new byte[(mask.length + 7) / 8];
        for (int i = 0; i < mask.length; i++) {
            if (mask[i]) {
                out[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return out;
    }

    public static boolean[] unpackBits(byte[] bits, int maskSize) {
        boolean[] mask = new boolean[maskSize * maskSize];
        // Stops at the shorter of the mask and the buffer; cells with no matching bit stay false.
        for (int i = 0; i < mask.length && i / 8 < bits.length; i++) {
            mask[i] = (bits[i / 8] & (1 << (i % 8))) != 0;
        }
        return mask;
    }
}
