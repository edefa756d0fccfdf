/** Stand-in for Minecraft's RenderPipelines: the two GUI pipelines the mod uses. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    /** Translucent position + colour. */
    public static final RenderPipeline GUI = new RenderPipeline("gui");
    /** Translucent position + uv + colour, sampling one texture. */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    private RenderPipelines() {
    }
}
