/*
 * Shows every library stamp as a grid of mask previews, six per row, and sets the selected stamp
 * and the stamp tool when a cell is clicked. The panel starts hidden, and callers must call
 * refresh before showing it so the stamp list and the panel height match. Rendering, tooltips and
 * clicks all share cellAt's index mapping.
 */
package evrolia.ui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import evrolia.canvas.DrawingSession;
import evrolia.canvas.Stamp;
import evrolia.util.StampLibrary;

/**
 * Dropdown grid of all stamps; click one to select it and switch to the stamp
 * tool. Hidden until the stamp button opens it.
 */
public final class StampSelectorPanel extends AbstractWidget {
    private static final int COLS = 6;
    private static final int PAD = 4;
    private static final int CELL = 20; // cell pitch

    public StampSelectorPanel(int x, int y) {
        // The width is fixed at 2*4 + 6*20 = 128. The height starts at one row until refresh
        // measures the real count.
        super(x, y, 2 * PAD + COLS * CELL, 2 * PAD + CELL, Component.translatable("evrolia.gui.stamp_selector"));
        this.visible = false;
    }

    /** Re-scans the stamp directory and resizes to the current stamp count. */
    public void refresh() {
        StampLibrary.rescan();
        // Ceiling division with at least one row, e.g. 7 stamps give (7+5)/6 = 2 rows and a height
        // of 48. An empty library still gets one row.
        int rows = Math.max(1, (StampLibrary.all().size() + COLS - 1) / COLS);
        setWidth(2 * PAD + COLS * CELL);
        setHeight(2 * PAD + rows * CELL);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        List<Stamp> stamps = StampLibrary.all();
        g.fill(x, y, x + getWidth(), y + getHeight(), 0xE0101010);

        for (int i = 0; i < stamps.size(); i++) {
            int cx = x + PAD + (i % COLS) * CELL;
            int cy = y + PAD + (i / COLS) * CELL;
            // The selection is compared by list index, so it refers to a position in
            // StampLibrary.all(), not to a particular stamp.
            boolean selected = DrawingSession.selectedStamp() == i;
            g.fill(cx, cy, cx + CELL - 1, cy + CELL - 1, selected ? 0xFF3A6EA5 : 0x30FFFFFF);
            drawStampPreview(g, stamps.get(i), cx + 1, cy + 1, CELL - 3);
        }

        // Tooltip with the hovered stamp's name.
        if (isHovered()) {
            int i = cellAt(mouseX - x, mouseY - y);
            if (i >= 0) g.setTooltipForNextFrame(Component.literal(stamps.get(i).name()), mouseX, mouseY);
        }
    }

    /** Draws a stamp's mask scaled into an {@code area} x {@code area} square. */
    static void drawStampPreview(GuiGraphicsExtractor g, Stamp stamp, int x, int y, int area) {
        for (int pz = 0; pz < area; pz++) {
            // Nearest-neighbour sampling scales the mask into the area, e.g. a mask size of 16
            // with an area of 10 maps pz=9 to 144/10 = 14. An area of 0 draws nothing.
            int mz = pz * stamp.maskSize() / area;
            for (int px = 0; px < area; px++) {
                int mx = px * stamp.maskSize() / area;
                if (stamp.isSet(mx, mz)) g.fill(x + px, y + pz, x + px + 1, y + pz + 1, 0xFFFFFFFF);
            }
        }
    }

    private int cellAt(int lx, int ly) {
        int col = (lx - PAD) / CELL, row = (ly - PAD) / CELL;
        int rows = Math.max(1, (StampLibrary.all().size() + COLS - 1) / COLS);
        // The lx < PAD and ly < PAD guards catch points in the padding whose truncated division
        // would otherwise give column or row 0.
        if (lx < PAD || ly < PAD || col < 0 || col >= COLS || row < 0 || row >= rows) return -1;
        int i = row * COLS + col;
        // Empty cells in a partly filled last row fall inside the grid bounds, so the index is
        // still checked against the stamp count.
        return i < StampLibrary.all().size() ? i : -1;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int i = cellAt((int) event.x() - getX(), (int) event.y() - getY());
        if (i >= 0) {
            // The stamp index is set before the tool is switched, and the panel then hides itself.
            DrawingSession.setSelectedStamp(i);
            DrawingSession.setTool(DrawingSession.Tool.STAMP);
            this.visible = false;
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
