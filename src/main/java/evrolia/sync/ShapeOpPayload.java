/*
 * Network payload for a dragged shape: dimension, layer, colour, thickness, shape kind and two
 * corner blocks, written and read by one codec in a fixed field order. validExtent lets a receiver
 * reject corners that are too far apart.
 */
package evrolia.sync;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import evrolia.canvas.ShapeRasterizer;
import evrolia.util.XDIds;

/**
 * A shape drawn by dragging. Carries the shape kind and the two world-block
 * corner points.
 */
public record ShapeOpPayload(
        ResourceKey<Level> dimension,
        int layer,
        int argb,
        int thickness,
        ShapeRasterizer.Kind kind,
        int x0, int z0,
        int x1, int z1) implements CustomPacketPayload {

    public static final Type<ShapeOpPayload> TYPE = new Type<>(XDIds.id("shape_op"));

    /**
     * The reader must take the fields in exactly this order. argb goes as a fixed four-byte int,
     * whereas a var-int for a colour with alpha above 127 would need five bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, ShapeOpPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeResourceKey(p.dimension);
                buf.writeVarInt(p.layer);
                buf.writeInt(p.argb);
                buf.writeVarInt(p.thickness);
                // writeEnum sends the constant's ordinal, so reordering ShapeRasterizer.Kind
                // changes what old packets mean.
                buf.writeEnum(p.kind);
                buf.writeVarInt(p.x0);
                buf.writeVarInt(p.z0);
                buf.writeVarInt(p.x1);
                buf.writeVarInt(p.z1);
            },
            buf -> new ShapeOpPayload(
                    buf.readResourceKey(Registries.DIMENSION),
                    buf.readVarInt(),
                    buf.readInt(),
                    buf.readVarInt(),
                    buf.readEnum(ShapeRasterizer.Kind.class),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt()));

    public static final int MAX_EXTENT = 1024;

    /** True when the corners are at most {@link #MAX_EXTENT} blocks apart on each axis. */
    public boolean validExtent() {
        // The long cast avoids int overflow: for x0 = Integer.MIN_VALUE and x1 =
        // Integer.MAX_VALUE, int subtraction gives -1 and would pass, while the long difference
        // 4294967295 fails.
        return Math.abs((long) x1 - x0) <= MAX_EXTENT && Math.abs((long) z1 - z0) <= MAX_EXTENT;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
