package evrolia.platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Loader-specific packet and networking hooks used by the shared session/sync code. */
public interface XDPlatformBridge {
    /** Client only. */
    void sendToServer(CustomPacketPayload payload);

    /**
     * Server side. Check canSendToPlayer first, because the channels are optional.
     */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** Whether {@code player} can currently receive {@code type}. */
    boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type);
}
