/** Stand-in for Xaero's tooltip: its text. */
package xaero.lib.client.gui.widget;

import net.minecraft.network.chat.Component;

public record Tooltip(Component text) {
}
