/** Stand-in for Minecraft's Window: a real GLFW window with a current OpenGL context. */
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Window {
    private final int width;
    private final int height;
    private final int guiWidth;
    private final int guiHeight;

    public Window(int width, int height, int guiWidth, int guiHeight) {
        this.width = width;
        this.height = height;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is there a display?)");
        }
        long handle = GLFW.glfwCreateWindow(width, height, "Minecraft (stand-in)", 0, 0);
        if (handle == 0) {
            throw new IllegalStateException("GLFW could not open a window with an OpenGL context");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Sizes here stay as constructed; the game's Window updates them on resize and GUI scale
     * changes.
     */
    public int getGuiScaledWidth() {
        return guiWidth;
    }

    public int getGuiScaledHeight() {
        return guiHeight;
    }
}
