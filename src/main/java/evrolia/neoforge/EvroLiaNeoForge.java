/*
 * NeoForge loads this class as the entry point for mod id evrolia. Its constructor installs a
 * platform bridge into XDPlatform, so shared code can send payloads through NeoForge's
 * PacketDistributor and can check a player's channels. It then logs startup.
 */
package evrolia.neoforge;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.PacketDistributor;

import evrolia.EvroLia;
import evrolia.platform.XDPlatform;
import evrolia.platform.XDPlatformBridge;

@Mod("evrolia")
public final class EvroLiaNeoForge {

    public EvroLiaNeoForge() {
        XDPlatform.install(new XDPlatformBridge() {
            @Override
            public void sendToServer(CustomPacketPayload payload) {
                PacketDistributor.sendToServer(payload);
            }

            @Override
            public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
                PacketDistributor.sendToPlayer(player, payload);
            }

            @Override
            public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
                // The check asks whether this player's connection has the payload type's channel.
                // This matters because NeoNetwork registers every channel as optional, so a
                // connected player may lack it.
                return player.connection.hasChannel(type);
            }
        });
        EvroLia.LOGGER.info("Xaero's Drawings initializing (NeoForge)");
    }
}
