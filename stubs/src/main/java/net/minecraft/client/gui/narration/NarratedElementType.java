/** Stand-in for Minecraft's NarratedElementType. */
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
