/** Stand-in for Xaero's ScreenBase: a screen that knows where Esc leads. */
package xaero.lib.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScreenBase extends Screen {
    protected final Screen parent;
    protected final Screen escape;

    protected ScreenBase(Screen parent, Screen escape, Component title) {
        super(title);
        this.parent = parent;
        this.escape = escape;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(escape);
    }
}
