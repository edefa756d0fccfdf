/*
 * These hooks forward NeoForge server events to ServerDrawings. Player login and dimension change
 * both call onPlayerReady, the end of each server tick calls onServerTickPost with the server, and
 * server stopping calls onServerStopping.
 */
package evrolia.neoforge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import evrolia.sync.server.ServerDrawings;

@EventBusSubscriber(modid = "evrolia")
public final class NeoServerEvents {

    private NeoServerEvents() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Any entity that is not a ServerPlayer is skipped.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerDrawings.onPlayerReady(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change takes the same path as login, so whatever onPlayerReady does is
        // repeated after each change.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerDrawings.onPlayerReady(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // This uses the Post event, so it runs once per server tick after the tick's other work.
        ServerDrawings.onServerTickPost(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ServerDrawings.onServerStopping(event.getServer());
    }
}
