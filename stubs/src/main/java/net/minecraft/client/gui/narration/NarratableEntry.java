/** Stand-in for Minecraft's NarratableEntry (a marker here: nothing narrates). */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
