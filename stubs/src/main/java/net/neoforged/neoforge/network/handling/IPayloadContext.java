package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's payload context: on the server, the player who sent it. */
public interface IPayloadContext {
    Player player();
}
