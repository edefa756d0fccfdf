/**
 * Stand-in for the server end of a player's connection: sends payloads down it and answers which
 * channels the player's client registered (NeoForge's {@code hasChannel}).
 */
package net.minecraft.server.network;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Predicate<CustomPacketPayload.Type<?>> channels;
    private final Consumer<CustomPacketPayload> sender;

    public ServerGamePacketListenerImpl(ServerPlayer player, Predicate<CustomPacketPayload.Type<?>> channels,
                                        Consumer<CustomPacketPayload> sender) {
        this.player = player;
        this.channels = channels;
        this.sender = sender;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.test(type);
    }

    public void send(CustomPacketPayload payload) {
        sender.accept(payload);
    }
}
