/** What a mod loader does for the mod: starts it, and turns the game's moments into its own events. */
package xdhost;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

interface GameLoader {
    void start() throws Exception;

    void clientTick(Minecraft client);

    void disconnect(Minecraft client);

    void join(ServerPlayer player, MinecraftServer server);

    void changedDimension(ServerPlayer player, ServerLevel from, ServerLevel to);

    void serverTick(MinecraftServer server);

    void serverStopping(MinecraftServer server);
}
