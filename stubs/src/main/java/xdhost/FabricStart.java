/** Fabric Loader's part: runs the {@code main}, then the {@code client} entrypoints of fabric.mod.json; fires Fabric API's events. */
package xdhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

final class FabricStart implements GameLoader {
    @Override
    public void start() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        JsonObject mod;
        try (Reader in = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entry must be a plain class-name string whose public no-argument constructor is
        // used; Fabric Loader also accepts objects with an adapter and field or method references.
        for (JsonElement main : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(main.getAsString(), true, loader).getConstructor().newInstance())
                    .onInitialize();
        }
        // Client entrypoints always run here and server entrypoints never do; Fabric Loader runs
        // client ones only on the client and server ones only on a dedicated server.
        for (JsonElement client : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(client.getAsString(), true, loader).getConstructor().newInstance())
                    .onInitializeClient();
        }
        System.out.println("fabric: started " + mod.get("id").getAsString() + " (" + mod.get("name").getAsString() + ")");
    }

    @Override
    public void clientTick(Minecraft client) {
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(client));
    }

    @Override
    public void disconnect(Minecraft client) {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(new ClientPacketListener(), client));
    }

    @Override
    public void join(ServerPlayer player, MinecraftServer server) {
        ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(player.connection, new PacketSender() {
        }, server));
    }

    @Override
    public void changedDimension(ServerPlayer player, ServerLevel from, ServerLevel to) {
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.listeners().forEach(l -> l.afterChangeLevel(player, from, to));
    }

    @Override
    public void serverTick(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.onServerStopping(server));
    }
}
