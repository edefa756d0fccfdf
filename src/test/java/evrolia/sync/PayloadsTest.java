/*
 * Round-trips each sync payload through its codec and checks the decoders' caps and the validity
 * checks. roundTrip requires the whole buffer to be consumed and compares every record component
 * with deepEquals, so array fields are compared by content.
 */
package evrolia.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import evrolia.canvas.ShapeRasterizer;

/** The sync payloads' codecs and their bounds checks. */
class PayloadsTest {
    private static <T extends Record> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) throws Exception {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        T read = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        for (RecordComponent c : payload.getClass().getRecordComponents()) {
            assertTrue(Objects.deepEquals(c.getAccessor().invoke(payload), c.getAccessor().invoke(read)), c.getName());
        }
        return read;
    }

    @Test
    void eachPayloadComesBackFieldByField() throws Exception {
        // Points go through packPoint, including negative and large coordinates.
        roundTrip(StrokeOpPayload.CODEC, new StrokeOpPayload(Level.NETHER, 2, 0x80FF0000, 7,
                new long[] {StrokeOpPayload.packPoint(-5, 700), StrokeOpPayload.packPoint(123456, -9)}));
        roundTrip(ShapeOpPayload.CODEC, new ShapeOpPayload(Level.END, 1, 0xFF00FF00, 3,
                ShapeRasterizer.Kind.ELLIPSE_FILLED, -10, 20, 30, -40));
        roundTrip(StampOpPayload.CODEC, new StampOpPayload(Level.OVERWORLD, 0, -1, 16, 9,
                new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, 64, -64));
        roundTrip(TilePayloads.Manifest.CODEC, new TilePayloads.Manifest(Level.OVERWORLD,
                List.of(new TilePayloads.TileRef(0, -1, 2), new TilePayloads.TileRef(2, 5, -7))));
        roundTrip(TilePayloads.Request.CODEC, new TilePayloads.Request(Level.NETHER, 1, -3, 4));
        roundTrip(TilePayloads.Data.CODEC, new TilePayloads.Data(Level.END, 2, 1, 1, 1, 3, new byte[30000]));
    }

    @Test
    void strokeReadsAtMostMaxPoints() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // 1500 zero points are encoded, and decoding keeps only MAX_POINTS of them.
        StrokeOpPayload.CODEC.encode(buf, new StrokeOpPayload(Level.OVERWORLD, 0, -1, 1, new long[1500]));
        assertEquals(StrokeOpPayload.MAX_POINTS, StrokeOpPayload.CODEC.decode(buf).points().length);
    }

    @Test
    void boundsChecksRefuseWhatIsOutOfBounds() {
        ShapeRasterizer.Kind line = ShapeRasterizer.Kind.LINE;
        // An extent of 1024 on each axis passes, as from -512 to 512 and from 0 to 1024, while
        // 1025 fails on either axis.
        assertTrue(new ShapeOpPayload(Level.OVERWORLD, 0, -1, 1, line, -512, 0, 512, 1024).validExtent());
        assertFalse(new ShapeOpPayload(Level.OVERWORLD, 0, -1, 1, line, -512, 0, 513, 0).validExtent());
        assertFalse(new ShapeOpPayload(Level.OVERWORLD, 0, -1, 1, line, 0, 1025, 0, 0).validExtent());
        // A 32x32 mask fits in 1024 bits, or 128 bytes, and passes. Mask size 33 fails even with
        // its full 137 bytes, and so does 0.
        assertTrue(new StampOpPayload(Level.OVERWORLD, 0, -1, 8, 32, new byte[128], 0, 0).valid());
        assertFalse(new StampOpPayload(Level.OVERWORLD, 0, -1, 8, 33, new byte[137], 0, 0).valid());
        assertFalse(new StampOpPayload(Level.OVERWORLD, 0, -1, 8, 0, new byte[1], 0, 0).valid());
        // A 9x9 mask needs 11 bytes, so 10 fails.
        assertFalse(new StampOpPayload(Level.OVERWORLD, 0, -1, 8, 9, new byte[10], 0, 0).valid());
    }
}
