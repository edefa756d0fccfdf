package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's NarratableEntry (a marker here: nothing narrates). */
public interface NarratableEntry {
}
