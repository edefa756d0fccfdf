package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import xdhost.Channels;

/** Stand-in for NeoForge's client-side sends, through the host's connection. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Channels.sendToServer(payload);
    }
}
