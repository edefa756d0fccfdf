/**
 * The loader stand-in's connection: the payload codecs per direction and the receivers that the
 * loaders registered. Each payload that crosses is written by its codec into a FriendlyByteBuf and
 * read back; it is delivered on the next tick, and only where the other side has a receiver.
 */
package xdhost;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class Channels {
    private static final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> TO_CLIENT = new HashMap<>();
    private static final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> TO_SERVER = new HashMap<>();
    private static final Map<Identifier, Consumer<CustomPacketPayload>> CLIENT = new HashMap<>();
    private static final Map<Identifier, BiConsumer<CustomPacketPayload, ServerPlayer>> SERVER = new HashMap<>();
    private static final Queue<Runnable> IN_FLIGHT = new ArrayDeque<>();
    /** The local player on the server it is connected to, or null. */
    static ServerPlayer dev;

    private Channels() {
    }

    public static void codec(boolean toClient, CustomPacketPayload.Type<?> type,
                             StreamCodec<? super FriendlyByteBuf, ?> codec) {
        if ((toClient ? TO_CLIENT : TO_SERVER).putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean clientReceiver(CustomPacketPayload.Type<T> type,
                                                                         Consumer<T> receiver) {
        return CLIENT.putIfAbsent(type.id(), p -> receiver.accept((T) p)) == null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean serverReceiver(CustomPacketPayload.Type<T> type,
                                                                         BiConsumer<T, ServerPlayer> receiver) {
        return SERVER.putIfAbsent(type.id(), (p, player) -> receiver.accept((T) p, player)) == null;
    }

    /** Whether the local client registered a receiver for this type. */
    static boolean clientHas(CustomPacketPayload.Type<?> type) {
        return CLIENT.containsKey(type.id());
    }

    /** Whether a clientbound codec is registered for this type (what a scripted peer listens to). */
    static boolean peerHas(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.containsKey(type.id());
    }

    /** The local client sends to its server. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (dev == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        fromClient(dev, payload);
    }

    /** A player's client sends to the server; dropped where the server has no receiver. */
    static void fromClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload read = cross(TO_SERVER, payload);
        BiConsumer<CustomPacketPayload, ServerPlayer> receiver = SERVER.get(payload.type().id());
        if (read != null && receiver != null) {
            IN_FLIGHT.add(() -> receiver.accept(read, player));
        }
    }

    /** The server sends to the local client. */
    static void toClient(CustomPacketPayload payload) {
        CustomPacketPayload read = cross(TO_CLIENT, payload);
        Consumer<CustomPacketPayload> receiver = CLIENT.get(payload.type().id());
        if (read != null && receiver != null) {
            IN_FLIGHT.add(() -> receiver.accept(read));
        }
    }

    /** The server sends to a scripted peer, which prints what it gets. */
    static void toPeer(String name, CustomPacketPayload payload) {
        CustomPacketPayload read = cross(TO_CLIENT, payload);
        if (read != null) {
            IN_FLIGHT.add(() -> System.out.println("peer " + name + " got " + Host.describe(read)));
        }
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload cross(Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> codecs,
                                             CustomPacketPayload payload) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for "
                    + (codecs == TO_CLIENT ? "the client" : "the server"));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        CustomPacketPayload read = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            // As the game does with a payload larger than its codec reads: it is refused.
            System.out.println("connection: refused " + payload.type().id() + ", " + buf.readableBytes()
                    + " bytes left over");
            return null;
        }
        return read;
    }

    /** Delivers what is in flight, and what that sends in turn. */
    static void deliver() {
        for (int i = 0; i < 100_000 && !IN_FLIGHT.isEmpty(); i++) {
            IN_FLIGHT.poll().run();
        }
    }

    /** The connection closes: what is in flight is lost. */
    static void disconnect() {
        IN_FLIGHT.clear();
        dev = null;
    }
}
