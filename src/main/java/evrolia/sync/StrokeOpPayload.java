package evrolia.sync;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import evrolia.util.XDIds;

/**
 * A stroke: brush settings plus a list of points.
 *
 * Points are packed world-block coordinates (x in the high 32 bits, z in the
 * low 32); at most {@link #MAX_POINTS} are read per packet.
 */
public record StrokeOpPayload(
        ResourceKey<Level> dimension,
        int layer,
        int argb,
        int brushSize,
        long[] points) implements CustomPacketPayload {

    /** Max points read per packet. */
    public static final int MAX_POINTS = 1024;

    public static final Type<StrokeOpPayload> TYPE = new Type<>(XDIds.id("stroke_op"));

    /**
     * Writer and reader must keep the same field order.
     */
    public static final StreamCodec<FriendlyByteBuf, StrokeOpPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeResourceKey(p.dimension);
                buf.writeVarInt(p.layer);
                buf.writeInt(p.argb);
                buf.writeVarInt(p.brushSize);
                buf.writeVarInt(p.points.length);
                for (long pt : p.points) buf.writeLong(pt);
            },
            buf -> {
                var dim = buf.readResourceKey(Registries.DIMENSION);
                int layer = buf.readVarInt();
                int argb = buf.readInt();
                int brush = buf.readVarInt();
                // The declared count is capped so the array never exceeds 1024 longs (8 KiB).
                int n = Math.min(buf.readVarInt(), MAX_POINTS);
                long[] pts = new long[n];
                for (int i = 0; i < n; i++) pts[i] = buf.readLong();
                return new StrokeOpPayload(dim, layer, argb, brush, pts);
            });

    /** Pack a world-block (x, z) as a single long. */
    public static long packPoint(int x, int z) {
        // z is masked to 32 bits so its sign extension does not overwrite x: packPoint(1, -1) is
        // 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** x from a packed point (high 32 bits). */
    public static int pointX(long packed) {
        // The arithmetic shift keeps the sign of x, so pointX(packPoint(-5, 7)) is -5.
        return (int) (packed >> 32);
    }

    /** z from a packed point (low 32 bits). */
    public static int pointZ(long packed) {
        return (int) packed;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
