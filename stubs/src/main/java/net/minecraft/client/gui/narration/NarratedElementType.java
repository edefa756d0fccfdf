package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's NarratedElementType. */
public enum NarratedElementType {
    TITLE
}
