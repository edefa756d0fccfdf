package evrolia.render;

import com.mojang.blaze3d.platform.Window;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * Reads one screen pixel at a GUI position.
 */
public final class ScreenColorSampler {
    private ScreenColorSampler() {}

    /** Opaque ARGB for the screen at GUI coordinates, or 0 if unreadable. */
    public static int sampleAt(double guiMouseX, double guiMouseY) {
        Minecraft mc = Minecraft.getInstance();
        Window window = mc.getWindow();
        int w = window.getWidth();
        int h = window.getHeight();
        // With a zero-sized window there is no pixel to read, and the clamp bound w - 1 would be
        // negative.
        if (w <= 0 || h <= 0) {
            return 0;
        }
        // Converts GUI coordinates to framebuffer pixels. Example: width 1920 with GUI width 960
        // gives scale 2, so GUI x 100 becomes px 200.
        double scaleX = (double) w / window.getGuiScaledWidth();
        double scaleY = (double) h / window.getGuiScaledHeight();
        int px = clamp((int) (guiMouseX * scaleX), w - 1);
        // glReadPixels is bottom-left origin; screen coords are top-left.
        int py = clamp(h - 1 - (int) (guiMouseY * scaleY), h - 1);

        // Read from the default framebuffer, restoring the previous read binding afterwards.
        int previousReadFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        // 0 is the default framebuffer. The finally block restores the caller's binding even if
        // the read throws.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer buf = stack.malloc(4);
            GL11.glReadPixels(px, py, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
            // Bytes come back in RGBA order; the & 0xFF mask undoes Java's sign extension.
            int r = buf.get(0) & 0xFF;
            int g = buf.get(1) & 0xFF;
            int b = buf.get(2) & 0xFF;
            // Alpha is forced to 0xFF, so a successful read is never 0. That keeps 0 free for the
            // unreadable case.
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFbo);
        }
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }
}
