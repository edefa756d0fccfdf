package net.minecraft.client.input;

/** Stand-in for Minecraft's CharacterEvent: one typed code point. */
public record CharacterEvent(int codepoint, int modifiers) {
}
