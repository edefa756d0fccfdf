/** Stand-in for Xaero's framebuffer helper: binds the window's default framebuffer. */
package xaero.map.graphics;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL30;

public final class ImprovedFramebuffer {
    private ImprovedFramebuffer() {
    }

    public static void bindDefaultFramebuffer(Minecraft minecraft) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }
}
