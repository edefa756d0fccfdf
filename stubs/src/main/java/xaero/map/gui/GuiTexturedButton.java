/** Stand-in for Xaero's GuiTexturedButton: an icon button with a tooltip shown while hovered. */
package xaero.map.gui;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import xaero.lib.client.gui.widget.Tooltip;

public class GuiTexturedButton extends Button {
    private final Supplier<Tooltip> tooltip;

    public GuiTexturedButton(int x, int y, int width, int height, int u, int v, int textureW, int textureH,
                             Identifier texture, OnPress onPress, Supplier<Tooltip> tooltip,
                             int sheetWidth, int sheetHeight) {
        // The texture region and sheet size are ignored and no icon is drawn, unlike Xaero's
        // button.
        super(x, y, width, height, Component.literal(texture.toString()), onPress);
        this.tooltip = tooltip;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (isHovered()) {
            graphics.setTooltipForNextFrame(tooltip.get().text(), mouseX, mouseY);
        }
    }
}
