package evrolia.ui;

import java.util.Locale;
import java.util.OptionalInt;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import evrolia.canvas.DrawingSession;

/**
 * EditBox that reads and writes {@link DrawingSession#colorArgb}: type
 * {@code #RRGGBB} or {@code #RRGGBBAA}, commit on every keystroke that parses.
 * Text turns red while it holds an unparsable partial value.
 */
public final class HexColorField extends EditBox {
    private boolean valid = true;
    private boolean suppressResponder;

    public HexColorField(Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height, Component.translatable("evrolia.gui.hex_hint"));
        setMaxLength(9); // "#RRGGBBAA"
        setHint(Component.literal("#RRGGBBAA"));
        setTooltip(Tooltip.create(Component.translatable("evrolia.gui.tooltip.hex")));
        setResponder(this::onEdited);
        syncFromSession();
    }

    private void onEdited(String text) {
        if (this.suppressResponder) return; // programmatic sync, not user input
        OptionalInt parsed = parse(text);
        // An empty field is not shown as an error, but nothing is committed until a full value
        // parses.
        this.valid = parsed.isPresent() || text.isEmpty();
        parsed.ifPresent(DrawingSession::setColorArgb);
        setTextColor(this.valid ? 0xFFE0E0E0 : 0xFFFF5555);
    }

    /** Pulls the session color into the field without firing the responder. */
    public void syncFromSession() {
        // setValue fires the responder, so the flag keeps the formatted value from being parsed
        // and committed back.
        this.suppressResponder = true;
        setValue(format(DrawingSession.colorArgb()));
        setTextColor(0xFFE0E0E0);
        this.valid = true;
        this.suppressResponder = false;
    }

    /** Accepts {@code #RRGGBB} / {@code #RRGGBBAA} (leading {@code #} optional). */
    public static OptionalInt parse(String text) {
        String s = text.strip();
        if (s.startsWith("#")) s = s.substring(1);
        // The length is checked before parsing, so partial input such as "#FF0" is rejected rather
        // than read as a shorter color.
        if (s.length() != 6 && s.length() != 8) return OptionalInt.empty();
        try {
            int rgb = Integer.parseInt(s.substring(0, 6), 16);
            // The six-digit form means opaque. For example, "#FF000080" gives rgb 0xFF0000 and
            // alpha 0x80, which is 0x80FF0000.
            int a = s.length() == 8 ? Integer.parseInt(s.substring(6, 8), 16) : 0xFF;
            return OptionalInt.of((a << 24) | rgb);
        } catch (NumberFormatException e) {
            return OptionalInt.empty();
        }
    }

    /** ARGB -> {@code #RRGGBB} (alpha appended as {@code #RRGGBBAA} when not opaque). */
    public static String format(int argb) {
        // The unsigned shift keeps alpha in 0 to 255. A signed shift would turn 0xFF into -1, so
        // the opaque case would never match.
        int a = argb >>> 24;
        // Locale.ROOT keeps the hex digits ASCII. The output round-trips through parse, for
        // example 0x80FF0000 becomes "#FF000080".
        String rgb = String.format(Locale.ROOT, "#%06X", (argb & 0x00FFFFFF));
        return a == 0xFF ? rgb : rgb + String.format(Locale.ROOT, "%02X", a);
    }
}
