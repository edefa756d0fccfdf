/*
 * Network payload for a pressed stamp: dimension, layer, colour, size, mask side length, packed
 * mask bits and block position, written and read in one fixed order. The decoder bounds the mask
 * array, and valid checks that the mask size and bit count agree before unpackMask is used.
 */
package evrolia.sync;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import evrolia.canvas.Stamp;
import evrolia.util.XDIds;

/**
 * A stamp pressed at a world-block point. The 1-bit mask is sent packed and
 * unpacked with {@link Stamp#unpackBits}.
 */
public record StampOpPayload(
        ResourceKey<Level> dimension,
        int layer,
        int argb,
        int size,
        int maskSize,
        byte[] maskBits,
        int x, int z) implements CustomPacketPayload {

    public static final Type<StampOpPayload> TYPE = new Type<>(XDIds.id("stamp_op"));

    public static final StreamCodec<FriendlyByteBuf, StampOpPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeResourceKey(p.dimension);
                buf.writeVarInt(p.layer);
                buf.writeInt(p.argb);
                buf.writeVarInt(p.size);
                buf.writeVarInt(p.maskSize);
                buf.writeByteArray(p.maskBits);
                buf.writeVarInt(p.x);
                buf.writeVarInt(p.z);
            },
            buf -> new StampOpPayload(
                    buf.readResourceKey(Registries.DIMENSION),
                    buf.readVarInt(),
                    buf.readInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readByteArray(512),
                    buf.readVarInt(),
                    buf.readVarInt()));

    /** True when the declared mask size is 1..32 and the packed mask holds enough bits. */
    public boolean valid() {
        // The range checks run first, so the multiplication only sees small sizes; e.g. maskSize 3
        // needs 9 bits, (9 + 7) / 8 = 2 bytes, and maskSize 32 needs 128 bytes.
        return maskSize >= 1 && maskSize <= Stamp.MAX_SIZE && maskBits.length >= (maskSize * maskSize + 7) / 8;
    }

    public boolean[] unpackMask() {
        return Stamp.unpackBits(maskBits, maskSize);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
