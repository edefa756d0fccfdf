package evrolia.render;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Render types of the canvas: one textured translucent type per tile texture, and the
 * colour-only translucent type of the tool preview.
 */
public final class CanvasRenderTypes {
    private static final RenderType CURSOR = RenderType.create("evrolia_cursor",
            RenderSetup.builder(RenderPipelines.GUI).createRenderSetup());

    private CanvasRenderTypes() {
    }

    /** Position, uv and colour quads sampling the tile's texture. */
    public static RenderType canvas(Identifier texture) {
        return RenderType.create("evrolia_canvas",
                RenderSetup.builder(RenderPipelines.GUI_TEXTURED).withTexture("Sampler0", texture).createRenderSetup());
    }

    /** Position and colour quads for the cursor preview. */
    public static RenderType cursor() {
        return CURSOR;
    }
}
