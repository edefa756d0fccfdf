/*
 * Checks that HexColorField.parse accepts six or eight hex digits, with an optional hash and
 * surrounding spaces, and that format drops the alpha pair only for opaque colours.
 */
package evrolia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

/** The hex field's parsing and formatting rules. */
class HexColorFieldTest {
    @Test
    void parsesSixAndEightDigitsWithOrWithoutTheHash() {
        assertEquals(OptionalInt.of(0xFF00FF00), HexColorField.parse("#00FF00"));
        // Eight digits end with alpha: 12abef80 parses to 0x8012ABEF, in either letter case.
        assertEquals(OptionalInt.of(0x8012ABEF), HexColorField.parse(" 12abef80 "));
        assertEquals(OptionalInt.empty(), HexColorField.parse("#00FF0"));
        assertEquals(OptionalInt.empty(), HexColorField.parse("#00FF00F"));
        assertEquals(OptionalInt.empty(), HexColorField.parse("#00GG00"));
        assertEquals(OptionalInt.empty(), HexColorField.parse(""));
    }

    @Test
    void formatsOpaqueAsSixDigitsAndAppendsAlphaOtherwise() {
        assertEquals("#E53935", HexColorField.format(0xFFE53935));
        assertEquals("#00FF0080", HexColorField.format(0x8000FF00));
        // Zero alpha is not opaque, so all eight digits are written.
        assertEquals("#00000000", HexColorField.format(0));
    }
}
