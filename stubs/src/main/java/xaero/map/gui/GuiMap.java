/**
 * Stand-in for Xaero's world map screen: camera and scale, the mouse's block, the attached-camera
 * button at the bottom left, F1 hiding the UI, and a frame that clears the window to the map's
 * background and flushes the map's buffers. The map space is block coordinates less the floored
 * camera.
 */
package xaero.map.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.lib.client.gui.ScreenBase;
import xaero.map.graphics.ImprovedFramebuffer;

public class GuiMap extends ScreenBase {
    /** The map's background colour, what the window shows where nothing is drawn. */
    public static final int BACKGROUND = 0x203040;
    public static boolean hiddenUI;

    private double cameraX;
    private double cameraZ;
    private double scale = 1;
    private int mouseBlockPosX;
    private int mouseBlockPosZ;
    private Button attachedCameraButton;
    private boolean prevLoadingLeaves;
    public final XaeroBufferProvider renderTypeBuffers = new XaeroBufferProvider();

    public GuiMap(Screen parent, Screen escape) {
        super(parent, escape, Component.literal("World Map"));
    }

    @Override
    protected void init() {
        attachedCameraButton = addButton(new Button(0, height - 20, 20, 20,
                Component.literal("Attached camera"), b -> { }));
    }

    public <T extends GuiEventListener & Renderable & NarratableEntry> T addButton(T widget) {
        return addRenderableWidget(widget);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_F1) {
            hiddenUI = !hiddenUI;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return super.charTyped(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        mouseBlockPosX = (int) Math.floor(cameraX + (mouseX - width / 2.0) / scale);
        mouseBlockPosZ = (int) Math.floor(cameraZ + (mouseY - height / 2.0) / scale);
        GL11.glClearColor((BACKGROUND >> 16 & 0xFF) / 255f, (BACKGROUND >> 8 & 0xFF) / 255f,
                (BACKGROUND & 0xFF) / 255f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        int flooredCameraX = (int) Math.floor(cameraX);
        int flooredCameraZ = (int) Math.floor(cameraZ);
        PoseStack matrixStack = new PoseStack();
        XaeroBufferProvider renderTypeBuffers = this.renderTypeBuffers;
        prevLoadingLeaves = false;
        // No map tiles are drawn here, unlike Xaero's screen; this flush records only what was
        // queued on renderTypeBuffers before the frame, and anything queued during the super call
        // below waits for the next frame.
        renderTypeBuffers.endBatch();
        ImprovedFramebuffer.bindDefaultFramebuffer(Minecraft.getInstance());
        if (!hiddenUI) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }
}
