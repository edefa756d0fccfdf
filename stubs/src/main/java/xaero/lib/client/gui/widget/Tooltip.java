package xaero.lib.client.gui.widget;

import net.minecraft.network.chat.Component;

/** Stand-in for Xaero's tooltip: its text. */
public record Tooltip(Component text) {
}
