/** Stand-in for Minecraft's GuiGraphicsExtractor: nothing is drawn; the tooltip set for the frame is kept. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public Component tooltip;

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
    }

    public void text(Font font, String text, int x, int y, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color) {
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
    }

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
        tooltip = text;
    }
}
