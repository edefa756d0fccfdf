/*
 * Holds three payload records for exchanging tile snapshots. A Manifest lists the (layer,
 * region-x, region-z) tiles held for one dimension. A Request asks for one of them. Each Data
 * payload carries one slice of a tile's bytes, with a part index and part count so the receiver
 * can put the slices back together. Every codec reads its fields in the same order it writes them,
 * and the three type ids keep the payloads apart on the wire.
 */
package evrolia.sync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import evrolia.util.XDIds;

/**
 * Tile-snapshot sync payloads: a {@link Manifest} listing (layer, region-x,
 * region-z) tiles, a {@link Request} for a single tile, and the tile bytes
 * sent back as {@link Data} parts.
 */
public final class TilePayloads {
    private TilePayloads() {
    }

    /** One tile in a manifest. */
    public record TileRef(int layer, int rx, int rz) {
    }

    /** The tiles held for a dimension. */
    public record Manifest(ResourceKey<Level> dimension, List<TileRef> tiles)
            implements CustomPacketPayload {
        public static final Type<Manifest> TYPE = new Type<>(XDIds.id("manifest"));

        /**
         * The layout is the dimension, then an entry count, then one layer, rx, rz var-int triple
         * per entry.
         */
        public static final StreamCodec<FriendlyByteBuf, Manifest> CODEC = StreamCodec.of(
                (buf, m) -> {
                    buf.writeResourceKey(m.dimension);
                    buf.writeVarInt(m.tiles.size());
                    for (TileRef t : m.tiles) {
                        buf.writeVarInt(t.layer());
                        buf.writeVarInt(t.rx());
                        buf.writeVarInt(t.rz());
                    }
                },
                buf -> {
                    ResourceKey<Level> dim = buf.readResourceKey(Registries.DIMENSION);
                    int count = buf.readVarInt();
                    // Each entry takes at least three bytes (three var-ints).
                    List<TileRef> tiles = new ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes() / 3)));
                    for (int i = 0; i < count; i++) {
                        // Java evaluates constructor arguments left to right, so the three reads
                        // match the written order layer, rx, rz.
                        tiles.add(new TileRef(buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
                    }
                    return new Manifest(dim, tiles);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** "Send me this tile". */
    public record Request(ResourceKey<Level> dimension, int layer, int rx, int rz)
            implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(XDIds.id("tile_request"));

        public static final StreamCodec<FriendlyByteBuf, Request> CODEC = StreamCodec.of(
                (buf, m) -> {
                    buf.writeResourceKey(m.dimension);
                    buf.writeVarInt(m.layer);
                    buf.writeVarInt(m.rx);
                    // Negative region coordinates are legal, and a negative var-int takes five
                    // bytes.
                    buf.writeVarInt(m.rz);
                },
                buf -> new Request(
                        buf.readResourceKey(Registries.DIMENSION),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One part of a tile's bytes; a tile is split into {@code totalParts}
     * payloads which the receiver reassembles.
     */
    public record Data(
            ResourceKey<Level> dimension,
            int layer, int rx, int rz,
            int part, int totalParts,
            byte[] bytes) implements CustomPacketPayload {

        public static final Type<Data> TYPE = new Type<>(XDIds.id("tile_data"));

        /**
         * Each part repeats the full tile identity, so a receiver can tell which tile it belongs
         * to without other state.
         */
        public static final StreamCodec<FriendlyByteBuf, Data> CODEC = StreamCodec.of(
                (buf, m) -> {
                    buf.writeResourceKey(m.dimension);
                    buf.writeVarInt(m.layer);
                    buf.writeVarInt(m.rx);
                    buf.writeVarInt(m.rz);
                    buf.writeVarInt(m.part);
                    buf.writeVarInt(m.totalParts);
                    // writeByteArray prefixes the bytes with their length as a var-int, and the
                    // reader uses that length to read the bytes back.
                    buf.writeByteArray(m.bytes);
                },
                buf -> new Data(
                        buf.readResourceKey(Registries.DIMENSION),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readByteArray()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Max bytes per {@link Data} payload. */
    public static final int PART_SIZE = 30_000;
}
