/**
 * Stand-in for Minecraft's GuiGraphicsExtractor: nothing is drawn; the text drawn (colours are ARGB, and text
 * with zero alpha is skipped, as in the game) and the tooltip set for the frame are kept.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();
    public Component tooltip;

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        if (color >>> 24 != 0) {
            texts.add(text);
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color);
    }

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
        tooltip = text;
    }
}
