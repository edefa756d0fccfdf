/*
 * These client-only hooks forward NeoForge client events to shared code. The end of each client
 * tick drives CanvasLifecycle, and logging out notifies CanvasLifecycle and then XDSyncClient.
 */
package evrolia.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import evrolia.storage.CanvasLifecycle;
import evrolia.sync.client.XDSyncClient;

@EventBusSubscriber(modid = "evrolia", value = Dist.CLIENT)
public final class NeoClientEvents {

    private NeoClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // This uses the Post event, so it runs after the rest of the client tick, once per tick.
        CanvasLifecycle.onClientTickPost();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // CanvasLifecycle is notified before XDSyncClient, in the order written.
        CanvasLifecycle.onLoggingOut();
        XDSyncClient.onLoggingOut();
    }
}
