/** Stand-in for Minecraft's RenderSetup: a pipeline and the texture bound to its sampler. */
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline, Identifier texture) {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private Identifier texture;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            this.texture = texture;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, texture);
        }
    }
}
