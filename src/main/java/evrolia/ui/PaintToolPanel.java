/*
 * Draws the drawing screen's tool column from DrawingSession state on every frame and turns clicks
 * into DrawingSession writes. Rendering, tooltipAt and onClick each locate controls with the same
 * offset constants, so moving a control means changing all three together. After a click changes
 * the color or brush size, the matching text field is told to re-read the session, because the
 * fields do not pick up session changes on their own. The stamp-tool button and the stamp preview
 * row refresh the shared StampSelectorPanel and show or toggle it.
 */
package evrolia.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

import evrolia.canvas.DrawingCanvas;
import evrolia.canvas.DrawingLayer;
import evrolia.canvas.DrawingSession;
import evrolia.canvas.Stamp;
import evrolia.util.StampLibrary;
import evrolia.util.XDTextures;

/**
 * The drawing screen's tool column: color preview, tool rows, brush-size +/-,
 * fill toggle, 32-color palette, stamp button, layer rows. Built as a single
 * custom-rendered widget.
 */
public final class PaintToolPanel extends AbstractWidget {
    public static final int WIDTH = 104;
    public static final int HEIGHT = 198;
    private static final int PAD = 4;

    // y offsets within the panel
    private static final int TOOL_Y = 24;    // 20px buttons, 22px pitch
    private static final int TOOL2_Y = 46;   // line / rect / ellipse / stamp
    private static final int SIZE_Y = 70;    // - size +  [fill]
    private static final int PALETTE_Y = 86; // 8 cols x 4 rows, 12px cells
    private static final int CELL = 12;
    private static final int STAMPS_Y = 138; // preview of selected stamp, opens browser
    private static final int LAYERS_Y = 154; // 3 rows, 13px pitch

    private static final int LAYER_ROW_H = 13;

    /**
     * Held only to re-sync their text after palette and size clicks and to let clicks over them
     * pass through. The panel never lays them out.
     */
    private final HexColorField hexField;
    private final BrushSizeField sizeField;
    private final StampSelectorPanel stampSelector;

    public PaintToolPanel(int x, int y, HexColorField hexField, BrushSizeField sizeField,
                          StampSelectorPanel stampSelector) {
        super(x, y, WIDTH, HEIGHT, Component.literal("Paint tools"));
        this.hexField = hexField;
        this.sizeField = sizeField;
        this.stampSelector = stampSelector;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();

        // Panel backing: semi-transparent dark.
        g.fill(x, y, x + WIDTH, y + HEIGHT, 0xA0000000);

        // ---- color preview swatch (transparent -> checkerboard under it) ----
        int sw = x + PAD, sy = y + PAD;
        // The checkerboard goes down before the color, so a translucent session color shows the
        // pattern through it.
        drawCheckerboard(g, sw, sy, 16, 16);
        g.fill(sw, sy, sw + 16, sy + 16, DrawingSession.colorArgb());
        drawBorder(g, sw, sy, 16, 16, 0xFF888888);

        // ---- tool row ----
        for (int i = 0; i < 3; i++) {
            int tx = x + PAD + i * 22;
            int ty = y + TOOL_Y;
            // The first row shows Tool ordinals 0..2 and the second row ordinals 3..6. Icons are
            // taken from the atlas at u = i*16 and u = 64 + i*16.
            boolean selected = DrawingSession.tool().ordinal() == i;
            g.fill(tx, ty, tx + 20, ty + 20, selected ? 0xFF3A6EA5 : 0x60FFFFFF);
            g.blit(RenderPipelines.GUI_TEXTURED, XDTextures.ICONS, tx + 2, ty + 2, i * 16, 0, 16, 16, 256, 256);
        }

        // ---- shape / stamp tool row ----
        for (int i = 0; i < 4; i++) {
            int tx = x + PAD + i * 22;
            int ty = y + TOOL2_Y;
            boolean selected = DrawingSession.tool().ordinal() == 3 + i;
            g.fill(tx, ty, tx + 20, ty + 20, selected ? 0xFF3A6EA5 : 0x60FFFFFF);
            g.blit(RenderPipelines.GUI_TEXTURED, XDTextures.ICONS, tx + 2, ty + 2, 64 + i * 16, 0, 16, 16, 256, 256);
        }

        // ---- brush size: - [field] + ----
        int by = y + SIZE_Y;
        g.fill(x + PAD, by, x + PAD + 12, by + 12, 0x60FFFFFF);
        g.fill(x + PAD + 40, by, x + PAD + 52, by + 12, 0x60FFFFFF);
        Font font = Minecraft.getInstance().font;
        g.centeredText(font, "-", x + PAD + 6, by + 2, 0xFFFFFFFF);
        g.centeredText(font, "+", x + PAD + 46, by + 2, 0xFFFFFFFF);

        // ---- fill-shapes toggle ----
        int fx = x + PAD + 60;
        boolean fill = DrawingSession.fillShapes();
        g.fill(fx, by, fx + 12, by + 12, fill ? 0xFF3A6EA5 : 0x60FFFFFF);
        if (fill) {
            g.fill(fx + 3, by + 3, fx + 9, by + 9, 0xFFFFFFFF);
        } else {
            drawBorder(g, fx + 3, by + 3, 6, 6, 0xFFFFFFFF);
        }

        // ---- 32-color db32 palette: 8 columns x 4 rows, 12px cells ----
        for (int i = 0; i < PaletteColors.DB32.length; i++) {
            int cx = x + PAD + (i % 8) * CELL;
            int cy = y + PALETTE_Y + (i / 8) * CELL;
            g.fill(cx, cy, cx + CELL - 1, cy + CELL - 1, PaletteColors.DB32[i]);
            // Only the RGB bits are compared, so a palette cell is outlined even when the session
            // color has a different alpha.
            if ((PaletteColors.DB32[i] & 0xFFFFFF) == (DrawingSession.colorArgb() & 0xFFFFFF)) {
                // The 13px border starts one pixel up and left, so it sits just outside the 11px
                // swatch and does not cover it.
                drawBorder(g, cx - 1, cy - 1, CELL + 1, CELL + 1, 0xFFFFFFFF);
            }
        }

        // ---- stamp preview (click opens the stamp browser) ----
        int stampY = y + STAMPS_Y;
        boolean stampActive = DrawingSession.tool() == DrawingSession.Tool.STAMP;
        g.fill(x + PAD, stampY, x + WIDTH - PAD, stampY + 12, stampActive ? 0xFF3A6EA5 : 0x60FFFFFF);
        Stamp stamp = StampLibrary.selected();
        // The preview is squeezed into a 10px square one pixel inside the 12px-high button, with
        // the name drawn to its right.
        StampSelectorPanel.drawStampPreview(g, stamp, x + PAD + 1, stampY + 1, 10);
        g.text(font, stamp.name(), x + PAD + 14, stampY + 2, 0xFFFFFFFF);

        // ---- layers ----
        for (int i = 0; i < DrawingCanvas.LAYER_COUNT; i++) {
            int ly = y + LAYERS_Y + i * LAYER_ROW_H;
            boolean selected = DrawingSession.selectedLayer() == i;
            g.fill(x + PAD, ly, x + PAD + 58, ly + 12, selected ? 0xFF3A6EA5 : 0x60FFFFFF);
            g.text(font, Component.translatable("evrolia.gui.layer", i + 1),
                    x + PAD + 4, ly + 2, 0xFFFFFFFF);
            // eye toggle
            boolean visible = DrawingSession.canvas().layer(i).visible();
            // Atlas icon at (48,0) when the layer is visible and (0,16) when hidden, drawn two
            // pixels above the row so the 16px icon is centred on the 12px row.
            g.blit(RenderPipelines.GUI_TEXTURED, XDTextures.ICONS, x + PAD + 62, ly - 2,
                    visible ? 48 : 0, visible ? 0 : 16, 16, 16, 256, 256);
        }

        // ---- tooltips for whatever is under the cursor ----
        if (isHovered()) {
            // Mouse coordinates are made widget-local so the hit test can use the same offsets as
            // rendering.
            Component tip = tooltipAt(mouseX - x, mouseY - y);
            if (tip != null) g.setTooltipForNextFrame(tip, mouseX, mouseY);
        }
    }

    /** Widget-local hit test -> tooltip (null when over nothing). */
    private Component tooltipAt(int lx, int ly) {
        // Checks run from top to bottom of the panel and the first band that matches wins; a point
        // in no band gets no tooltip.
        if (lx >= PAD && lx < PAD + 16 && ly >= PAD && ly < PAD + 16) {
            return Component.translatable("evrolia.gui.tooltip.current_color",
                    HexColorField.format(DrawingSession.colorArgb()));
        }
        // The lx >= PAD guard is needed because integer division truncates toward zero: lx=1 gives
        // (1-4)/22 = 0, which would otherwise hit the first tool.
        if (ly >= TOOL_Y && ly < TOOL_Y + 20 && lx >= PAD) {
            // Columns repeat every 22px, so the 2px gap after a button still maps to that button,
            // e.g. lx=25 gives (25-4)/22 = 0.
            int i = (lx - PAD) / 22;
            if (i >= 0 && i < 3) {
                return Component.translatable(switch (i) {
                    case 0 -> "evrolia.gui.tool.brush";
                    case 1 -> "evrolia.gui.tool.eraser";
                    default -> "evrolia.gui.tool.picker";
                });
            }
        }
        if (ly >= TOOL2_Y && ly < TOOL2_Y + 20 && lx >= PAD) {
            int i = (lx - PAD) / 22;
            if (i >= 0 && i < 4) {
                return Component.translatable(switch (i) {
                    case 0 -> "evrolia.gui.tool.line";
                    case 1 -> "evrolia.gui.tool.rect";
                    case 2 -> "evrolia.gui.tool.ellipse";
                    default -> "evrolia.gui.tool.stamp";
                });
            }
        }
        if (ly >= SIZE_Y && ly < SIZE_Y + 12) {
            if (lx >= PAD && lx < PAD + 12) return Component.translatable("evrolia.gui.tooltip.size_minus");
            if (lx >= PAD + 40 && lx < PAD + 52) return Component.translatable("evrolia.gui.tooltip.size_plus");
            if (lx >= PAD + 60 && lx < PAD + 72) return Component.translatable(DrawingSession.fillShapes()
                    ? "evrolia.gui.tooltip.fill_on" : "evrolia.gui.tooltip.fill_off");
        }
        if (ly >= PALETTE_Y && ly < PALETTE_Y + CELL * 4 && lx >= PAD) {
            int col = (lx - PAD) / CELL, row = (ly - PALETTE_Y) / CELL;
            if (col >= 0 && col < 8) {
                // The row is bounded by the four-cell band, so row*8+col runs from 0 to 31.
                return Component.literal(HexColorField.format(PaletteColors.DB32[row * 8 + col]));
            }
        }
        if (ly >= STAMPS_Y && ly < STAMPS_Y + 12 && lx >= PAD && lx < WIDTH - PAD) {
            return Component.translatable("evrolia.gui.tooltip.stamp_button",
                    StampLibrary.selected().name());
        }
        if (ly >= LAYERS_Y && ly < LAYERS_Y + LAYER_ROW_H * DrawingCanvas.LAYER_COUNT && lx >= PAD) {
            int i = (ly - LAYERS_Y) / LAYER_ROW_H;
            // The eye zone PAD+60..PAD+78 covers the 16px icon drawn at PAD+62. The name zone
            // stops at PAD+58, leaving a dead gap between the two.
            if (lx >= PAD + 60 && lx < PAD + 78) {
                return Component.translatable("evrolia.gui.layer_visibility", i + 1);
            }
            if (lx < PAD + 58) {
                return Component.translatable("evrolia.gui.tooltip.select_layer", i + 1);
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Decline clicks over the hex and size fields so they fall through to
        // the screen, which focuses them.
        if (hexField.isMouseOver(event.x(), event.y())
            || sizeField.isMouseOver(event.x(), event.y())) {
            return false;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The same bands as tooltipAt are tested, but this else-if chain puts the stamp row before
        // the palette. The ranges do not overlap, so the order does not change the result. The
        // color swatch has no click action.
        int lx = (int) event.x() - getX(), ly = (int) event.y() - getY();

        if (ly >= TOOL_Y && ly < TOOL_Y + 20) {
            int i = (lx - PAD) / 22;
            // Ordinal i is taken from Tool.values(), so the enum order must match the icon order
            // in the atlas.
            if (i >= 0 && i < 3 && lx >= PAD) DrawingSession.setTool(DrawingSession.Tool.values()[i]);
        } else if (ly >= TOOL2_Y && ly < TOOL2_Y + 20) {
            int i = (lx - PAD) / 22;
            if (i >= 0 && i < 4 && lx >= PAD) {
                DrawingSession.setTool(DrawingSession.Tool.values()[3 + i]);
                // Reads the tool back after setting it and opens the selector only when the stamp
                // button was hit. The selector is refreshed first so its size fits the current
                // stamp count.
                if (DrawingSession.tool() == DrawingSession.Tool.STAMP) {
                    stampSelector.refresh();
                    stampSelector.visible = true;
                }
            }
        } else if (ly >= SIZE_Y && ly < SIZE_Y + 12) {
            if (lx >= PAD && lx < PAD + 12) {
                // The new size is written to the session first and the field is re-synced
                // afterwards, so the field shows whatever value the session kept.
                DrawingSession.setBrushSize(DrawingSession.brushSize() - 1);
                sizeField.syncFromSession();
            } else if (lx >= PAD + 40 && lx < PAD + 52) {
                DrawingSession.setBrushSize(DrawingSession.brushSize() + 1);
                sizeField.syncFromSession();
            } else if (lx >= PAD + 60 && lx < PAD + 72) {
                DrawingSession.toggleFillShapes();
            }
        } else if (ly >= STAMPS_Y && ly < STAMPS_Y + 12) {
            if (lx >= PAD && lx < WIDTH - PAD) {
                // Rescans only when opening. Closing just hides the selector.
                if (!stampSelector.visible) stampSelector.refresh();
                stampSelector.visible = !stampSelector.visible;
            }
        } else if (ly >= PALETTE_Y && ly < PALETTE_Y + CELL * 4) {
            int col = (lx - PAD) / CELL, row = (ly - PALETTE_Y) / CELL;
            if (col >= 0 && col < 8 && lx >= PAD) {
                // The session color is set before hexField re-reads it, so the field shows the
                // palette color in #RRGGBB form.
                DrawingSession.setColorArgb(PaletteColors.DB32[row * 8 + col]);
                hexField.syncFromSession();
            }
        } else if (ly >= LAYERS_Y && ly < LAYERS_Y + LAYER_ROW_H * DrawingCanvas.LAYER_COUNT) {
            int i = (ly - LAYERS_Y) / LAYER_ROW_H;
            if (lx >= PAD + 60 && lx < PAD + 78) {
                DrawingLayer layer = DrawingSession.canvas().layer(i);
                // Only the layer's visibility flag is flipped; the selected layer stays as it is.
                layer.setVisible(!layer.visible());
            } else if (lx >= PAD && lx < PAD + 58) {
                DrawingSession.setSelectedLayer(i);
            }
        }
    }

    private static void drawCheckerboard(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        for (int cy = 0; cy < h; cy += 4) {
            for (int cx = 0; cx < w; cx += 4) {
                // Squares are 4px and alternate by the parity of (cx+cy)/4, e.g. (4,0) gives 1,
                // which is dark. Math.min clips the last square when w or h is not a multiple of
                // 4.
                boolean light = ((cx + cy) / 4) % 2 == 0;
                g.fill(x + cx, y + cy, x + Math.min(cx + 4, w), y + Math.min(cy + 4, h),
                        light ? 0xFFB0B0B0 : 0xFF707070);
            }
        }
    }

    /**
     * Four 1px strips drawn inside the w by h box: top, bottom, left, right.
     */
    private static void drawBorder(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y, x + 1, y + h, argb);
        g.fill(x + w - 1, y, x + w, y + h, argb);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
