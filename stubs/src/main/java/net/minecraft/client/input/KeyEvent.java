package net.minecraft.client.input;

/** Stand-in for Minecraft's KeyEvent: a GLFW key code. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
