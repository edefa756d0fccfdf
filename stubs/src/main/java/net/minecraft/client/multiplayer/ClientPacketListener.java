/** Stand-in for the client end of the connection to a server. */
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
