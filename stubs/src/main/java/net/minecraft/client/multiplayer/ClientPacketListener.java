package net.minecraft.client.multiplayer;

/** Stand-in for the client end of the connection to a server. */
public class ClientPacketListener {
}
