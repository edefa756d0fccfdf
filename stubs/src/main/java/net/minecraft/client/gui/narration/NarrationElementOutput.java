package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's NarrationElementOutput. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
