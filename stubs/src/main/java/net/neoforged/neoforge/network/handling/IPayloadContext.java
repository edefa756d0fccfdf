/** Stand-in for NeoForge's payload context: on the server, the player who sent it. */
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
