package net.minecraft.client.gui;

/** Stand-in for Minecraft's Font: nothing is drawn, so it holds nothing. */
public class Font {
}
