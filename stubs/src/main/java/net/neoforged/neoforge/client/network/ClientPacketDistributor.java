/** Stand-in for NeoForge's client-side sends, through the host's connection. */
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import xdhost.Channels;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Channels.sendToServer(payload);
    }
}
