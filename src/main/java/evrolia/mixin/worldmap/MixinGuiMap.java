/*
 * Adds a paint mode to the world map screen: a toggle button and tool widgets are added on init,
 * and the mouse, key and character handlers are intercepted at their start whenever DrawingSession
 * reports painting as active. A freehand stroke begins on a left press, grows on each render-state
 * extraction by a brush line from the last block to the current one, and is sent through
 * XDSyncClient on release, on Esc, or in batches of 1023 points. Shapes record an anchor on press
 * and are rasterized and sent on release. Stamps and picks happen on the press itself. The canvas
 * is drawn inside the map's render pass, and all tools read the shared DrawingSession state.
 */
package evrolia.mixin.worldmap;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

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
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.lib.client.gui.ScreenBase;
import xaero.lib.client.gui.widget.Tooltip;
import xaero.map.gui.GuiMap;
import xaero.map.gui.GuiTexturedButton;

import evrolia.canvas.BrushRasterizer;
import evrolia.canvas.DrawingSession;
import evrolia.canvas.ShapeRasterizer;
import evrolia.canvas.Stamp;
import evrolia.render.ScreenColorSampler;
import evrolia.render.WorldMapCanvasRenderer;
import evrolia.sync.StrokeOpPayload;
import evrolia.sync.client.XDSyncClient;
import evrolia.ui.BrushSizeField;
import evrolia.ui.HexColorField;
import evrolia.ui.PaintToolPanel;
import evrolia.ui.StampSelectorPanel;
import evrolia.util.StampLibrary;
import evrolia.util.XDTextures;

/**
 * Paint-mode additions to the world map GUI: paint toggle and tool widgets,
 * mouse/key interception, stroke interpolation and the canvas render pass.
 */
@Mixin(value = GuiMap.class, remap = false)
public abstract class MixinGuiMap extends ScreenBase {

    /**
     * Shadowed GuiMap view state; camera and scale are only passed on to the canvas renderer.
     */
    @Shadow private double cameraX;
    @Shadow private double cameraZ;
    @Shadow private double scale;
    /**
     * Mouse position in map block coordinates as GuiMap tracks it; every paint operation uses
     * these, and only the picker fallback uses screen pixels.
     */
    @Shadow private int mouseBlockPosX;
    @Shadow private int mouseBlockPosZ;
    @Shadow private Button attachedCameraButton;
    /**
     * Read in the canvas pass to skip drawing while the map's UI is hidden.
     */
    @Shadow public static boolean hiddenUI;

    /**
     * True from a freehand press until its release or Esc; it gates stroke extension and gives
     * stroke release priority over widgets.
     */
    @Unique private boolean xd$stroking;
    /**
     * Last block painted in the stroke; the next extension draws a line from here so fast mouse
     * moves leave no gaps.
     */
    @Unique private int xd$lastStrokeX;
    @Unique private int xd$lastStrokeZ;
    /**
     * Packed points of the stroke not yet sent; after a batch flush it restarts with the current
     * point so consecutive batches join.
     */
    @Unique private final List<Long> xd$strokePoints = new ArrayList<>();

    /**
     * Created in init; the handlers dereference these without null checks, so they rely on init
     * having run.
     */
    @Unique private PaintToolPanel xd$panel;
    @Unique private HexColorField xd$hexField;
    @Unique private BrushSizeField xd$sizeField;
    @Unique private StampSelectorPanel xd$stampSelector;

    @Shadow
    public abstract <T extends GuiEventListener & Renderable & NarratableEntry> T addButton(T widget);

    protected MixinGuiMap(Screen parent, Screen escape, Component title) {
        super(parent, escape, title);
    }

    /**
     * Toggle sits at x 0, one 20-pixel button height above the camera button; each click flips
     * painting and re-syncs widget visibility.
     */
    @Inject(method = "init", at = @At("RETURN"), remap = true)
    private void xd$addPaintWidgets(CallbackInfo ci) {
        // Sit directly above the attached camera button.
        addButton(new GuiTexturedButton(0, attachedCameraButton.getY() - 20, 20, 20, 0, 0, 16, 16, XDTextures.ICONS,
                b -> {
                    DrawingSession.togglePainting();
                    xd$updatePaintWidgets();
                },
                () -> new Tooltip(Component.translatable("evrolia.gui.toggle_paint")), 256, 256));

        // Panel origin; the children are offset from it, e.g. the hex field at (50, 43) and the
        // size field at (44, 109).
        int panelX = 26;
        int panelY = 40;
        xd$hexField = new HexColorField(this.font, panelX + 24, panelY + 3, 72, 14);
        xd$sizeField = new BrushSizeField(this.font, panelX + 18, panelY + 69, 24, 14);
        // Placed to the right of the tool panel.
        xd$stampSelector = new StampSelectorPanel(panelX + PaintToolPanel.WIDTH + 4, panelY + 100);
        // The panel receives the fields and selector it works with.
        xd$panel = new PaintToolPanel(panelX, panelY, xd$hexField, xd$sizeField, xd$stampSelector);
        // Registering all four makes them render and receive events through the super handlers
        // called below.
        addButton(xd$panel);
        addButton(xd$hexField);
        addButton(xd$sizeField);
        addButton(xd$stampSelector);
        // Painting may already be active when the screen opens, so visibility is synced now; no
        // press belongs to a fresh screen, so stroking is reset.
        xd$updatePaintWidgets();
        xd$stroking = false;
    }

    @Unique
    private void xd$updatePaintWidgets() {
        // Shows the panel and fields only while painting; deactivation also drops field focus, so
        // keys stop being routed to them, and hides the selector, which activation does not
        // reopen.
        boolean active = DrawingSession.isPaintingActive();
        xd$panel.visible = active;
        xd$hexField.setVisible(active);
        xd$sizeField.setVisible(active);
        if (!active) {
            xd$hexField.setFocused(false);
            xd$sizeField.setFocused(false);
            xd$stampSelector.visible = false;
        }
    }

    @Unique
    private boolean xd$textFieldFocused() {
        return xd$hexField.isFocused() || xd$sizeField.isFocused();
    }

    /**
     * When painting is off, cir is left untouched and GuiMap handles the click normally.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, remap = true)
    private void xd$mouseClicked(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (!DrawingSession.isPaintingActive()) {
            return;
        }
        // Widgets get the click first, so pressing a panel control never paints under it.
        if (super.mouseClicked(event, doubleClick)) {
            // A widget consumed the click.
            cir.setReturnValue(true);
            return;
        }
        // Only the left button paints; other buttons fall through to GuiMap, and a left click also
        // drops text focus so typing returns to the map.
        if (event.button() == 0) {
            xd$hexField.setFocused(false);
            xd$sizeField.setFocused(false);
            switch (DrawingSession.tool()) {
                case PICKER -> {
                    int sampled = DrawingSession.canvas().sampleTopArgb(mouseBlockPosX, mouseBlockPosZ);
                    // A zero alpha byte means nothing opaque was found, e.g. 0x00FFFFFF >>> 24 is
                    // 0, while 0x80FF0000 gives 0x80 and is kept; if both sources are transparent
                    // the colour stays unchanged.
                    if (sampled >>> 24 == 0) {
                        // Nothing painted here: sample the on-screen colour instead.
                        sampled = ScreenColorSampler.sampleAt(event.x(), event.y());
                    }
                    if (sampled >>> 24 != 0) {
                        DrawingSession.setColorArgb(sampled);
                        xd$hexField.syncFromSession();
                    }
                }
                // Shapes only record their anchor here; drawing waits for the release.
                case LINE, RECT, ELLIPSE -> DrawingSession.beginShapeDrag(mouseBlockPosX, mouseBlockPosZ);
                // A stamp is applied locally and sent as one operation per click.
                case STAMP -> {
                    Stamp stamp = StampLibrary.selected();
                    ShapeRasterizer.stamp(DrawingSession.activeLayer(), stamp.mask(), stamp.maskSize(),
                            mouseBlockPosX, mouseBlockPosZ, DrawingSession.brushSize(), DrawingSession.colorArgb());
                    XDSyncClient.sendStamp(DrawingSession.selectedLayer(), DrawingSession.colorArgb(),
                            DrawingSession.brushSize(), stamp, mouseBlockPosX, mouseBlockPosZ);
                }
                // Every remaining tool is a freehand brush: the press dabs once locally and seeds
                // the point list with the press position.
                default -> {
                    xd$stroking = true;
                    xd$lastStrokeX = mouseBlockPosX;
                    xd$lastStrokeZ = mouseBlockPosZ;
                    xd$strokePoints.clear();
                    xd$strokePoints.add(StrokeOpPayload.packPoint(mouseBlockPosX, mouseBlockPosZ));
                    BrushRasterizer.stamp(DrawingSession.activeLayer(), mouseBlockPosX, mouseBlockPosZ,
                            DrawingSession.brushSize(), DrawingSession.strokeArgb());
                }
            }
            cir.setReturnValue(true);
        }
    }

    /**
     * During a stroke or shape drag the widgets do not get the release, so letting go over a panel
     * still finishes the operation.
     */
    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true, remap = true)
    private void xd$mouseReleased(MouseButtonEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (!DrawingSession.isPaintingActive()) {
            return;
        }
        if (!xd$stroking && !DrawingSession.shapeDragActive() && super.mouseReleased(event)) {
            cir.setReturnValue(true);
            return;
        }
        if (event.button() == 0 && xd$stroking) {
            xd$stroking = false;
            xd$flushStroke();
            cir.setReturnValue(true);
        } else if (event.button() == 0 && DrawingSession.shapeDragActive()) {
            DrawingSession.endShapeDrag();
            // The LINE tool always draws a line; the other shape tools use the session's shape
            // kind. The anchor is read after endShapeDrag, so this relies on that call leaving it
            // in place.
            ShapeRasterizer.Kind kind = DrawingSession.tool() == DrawingSession.Tool.LINE
                    ? ShapeRasterizer.Kind.LINE : DrawingSession.shapeKind();
            // The same parameters are drawn locally and sent, so other clients reproduce the
            // identical shape.
            ShapeRasterizer.shape(DrawingSession.activeLayer(), kind, DrawingSession.shapeAnchorX(),
                    DrawingSession.shapeAnchorZ(), mouseBlockPosX, mouseBlockPosZ,
                    DrawingSession.brushSize(), DrawingSession.colorArgb());
            XDSyncClient.sendShape(DrawingSession.selectedLayer(), DrawingSession.colorArgb(),
                    DrawingSession.brushSize(), kind, DrawingSession.shapeAnchorX(),
                    DrawingSession.shapeAnchorZ(), mouseBlockPosX, mouseBlockPosZ);
            cir.setReturnValue(true);
        }
    }

    @Unique
    private void xd$flushStroke() {
        // With nothing pending nothing is sent, so the Esc and release paths may both call this.
        if (xd$strokePoints.isEmpty()) {
            return;
        }
        XDSyncClient.sendStroke(DrawingSession.selectedLayer(), DrawingSession.strokeArgb(),
                DrawingSession.brushSize(), xd$strokePoints);
        xd$strokePoints.clear();
    }

    @Inject(method = "extractRenderState", at = @At("RETURN"), remap = true)
    private void xd$continueStroke(CallbackInfo ci) {
        // Runs after each render-state extraction, once GuiMap has refreshed the mouse block
        // position.
        if (!xd$stroking || !DrawingSession.isPaintingActive()) {
            return; // nothing stroking, or painting inactive
        }
        // An unmoved cursor adds no point, so the list holds only distinct consecutive positions.
        if (mouseBlockPosX == xd$lastStrokeX && mouseBlockPosZ == xd$lastStrokeZ) {
            return;
        }
        BrushRasterizer.line(DrawingSession.activeLayer(), xd$lastStrokeX, xd$lastStrokeZ,
                mouseBlockPosX, mouseBlockPosZ, DrawingSession.brushSize(), DrawingSession.strokeArgb());
        xd$lastStrokeX = mouseBlockPosX;
        xd$lastStrokeZ = mouseBlockPosZ;
        xd$strokePoints.add(StrokeOpPayload.packPoint(mouseBlockPosX, mouseBlockPosZ));
        // After 1023 points the batch is sent and the list restarts with the current point, so the
        // next batch begins where this one ended.
        if (xd$strokePoints.size() >= 1023) {
            // Send the batch and continue the next one from the current point.
            xd$flushStroke();
            xd$strokePoints.add(StrokeOpPayload.packPoint(mouseBlockPosX, mouseBlockPosZ));
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true, remap = true)
    private void xd$keyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (!DrawingSession.isPaintingActive()) {
            return;
        }
        // Esc undoes one level per press: text focus, then the stamp selector, then a pending
        // shape drag (dropped without drawing), then paint mode itself.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (xd$textFieldFocused()) {
                xd$hexField.setFocused(false);
                xd$sizeField.setFocused(false);
            } else if (xd$stampSelector.visible) {
                xd$stampSelector.visible = false;
            } else if (DrawingSession.shapeDragActive()) {
                DrawingSession.endShapeDrag();
            } else {
                DrawingSession.stopPainting(); // Esc peels the mode back to the normal map
                xd$updatePaintWidgets();
                // Stroking is cleared before flushing so later frames cannot append to the batch
                // just sent.
                xd$stroking = false;
                xd$flushStroke(); // send the points of a stroke that Esc ends
            }
            // In paint mode Esc is always consumed, so GuiMap never reacts to it.
            cir.setReturnValue(true);
        } else if (xd$textFieldFocused()) {
            // Route keys to the focused text field instead of the map's own key
            // handling. Esc is not given to fields: it is handled above.
            cir.setReturnValue(super.keyPressed(event));
        }
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true, remap = true)
    private void xd$charTyped(CharacterEvent event, CallbackInfoReturnable<Boolean> cir) {
        // Characters reach the widgets only while a field is focused; otherwise GuiMap handles
        // them.
        if (DrawingSession.isPaintingActive() && xd$textFieldFocused()) {
            cir.setReturnValue(super.charTyped(event));
        }
    }

    /** World-map context: Esc closes the screen only outside paint mode */
    @Override
    public boolean shouldCloseOnEsc() {
        // Pairs with the Esc handling above: in paint mode Esc leaves the mode instead of closing
        // the map.
        return !DrawingSession.isPaintingActive();
    }

    /**
     * Canvas rendering: drawn after the first buffer flush that follows the
     * loading-leaves update and precedes the unbind to the default framebuffer.
     * The slice pins the hook to that region.
     */
    @WrapOperation(method = "extractRenderState",
            slice = @Slice(from = @At(value = "FIELD", target = "Lxaero/map/gui/GuiMap;prevLoadingLeaves:Z",
                            opcode = Opcodes.PUTFIELD),
                    to = @At(value = "INVOKE",
                            target = "Lxaero/map/graphics/ImprovedFramebuffer;bindDefaultFramebuffer(Lnet/minecraft/client/Minecraft;)V")),
            at = @At(value = "INVOKE",
                    target = "Lxaero/lib/client/graphics/XaeroBufferProvider;endBatch()V", ordinal = 0),
            remap = true)
    private void xd$renderCanvas(XaeroBufferProvider instance, Operation<Void> original,
                                 @Local(name = "flooredCameraX") int flooredCameraX,
                                 @Local(name = "flooredCameraZ") int flooredCameraZ,
                                 @Local(name = "matrixStack") PoseStack matrixStack,
                                 @Local(name = "renderTypeBuffers") XaeroBufferProvider renderTypeBuffers) {
        original.call(instance); // flush first so the canvas overlays the tiles
        if (hiddenUI) {
            return; // no canvas while the UI is hidden
        }
        // The brush cursor preview is hidden for the picker and outside paint mode.
        boolean showCursor = DrawingSession.isPaintingActive()
                && DrawingSession.tool() != DrawingSession.Tool.PICKER;
        // Camera, scale, screen size and mouse block are passed through so the renderer can place
        // the canvas and cursor over the tiles.
        WorldMapCanvasRenderer.render(matrixStack, renderTypeBuffers, flooredCameraX, flooredCameraZ,
                cameraX, cameraZ, scale, width, height, mouseBlockPosX, mouseBlockPosZ, showCursor);
    }
}
