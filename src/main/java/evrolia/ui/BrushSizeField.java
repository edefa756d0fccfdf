/*
 * Edits the session brush size as text. Each keystroke is stripped to digits, parsed, and pushed
 * to DrawingSession only when the number lies in 1..64; on losing focus the box is rewritten from
 * the session value.
 */
package evrolia.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import evrolia.canvas.DrawingSession;

/** Tiny numeric EditBox for the brush size (1-64). */
public final class BrushSizeField extends EditBox {
    /**
     * Set while the field writes its own text, so the responder skips those writes instead of
     * treating them as user input.
     */
    private boolean suppressResponder;

    public BrushSizeField(Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height, Component.translatable("evrolia.gui.brush_size_field"));
        // Two characters allow up to 99, so the 1..64 check in the responder still has to reject
        // entries such as 0 or 80.
        setMaxLength(2);
        setResponder(this::onEdited);
        setTooltip(Tooltip.create(Component.translatable("evrolia.gui.tooltip.brush_size")));
        syncFromSession();
    }

    private void onEdited(String text) {
        if (this.suppressResponder) return;
        // Non-digits are removed and written back, e.g. "1a2" becomes "12". An empty result fails
        // to parse and leaves the session size unchanged.
        String digits = text.replaceAll("\\D", "");
        if (!digits.equals(text)) {
            this.suppressResponder = true;
            setValue(digits);
            this.suppressResponder = false;
            text = digits;
        }
        try {
            int v = Integer.parseInt(text.strip());
            if (v >= 1 && v <= 64) DrawingSession.setBrushSize(v);
        } catch (NumberFormatException ignored) {}
    }

    /** Pulls the session brush size into the field without firing the responder. */
    public void syncFromSession() {
        this.suppressResponder = true;
        setValue(String.valueOf(DrawingSession.brushSize()));
        this.suppressResponder = false;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Normalise the display (clears any half-typed out-of-range value).
        if (!focused) syncFromSession();
    }
}
