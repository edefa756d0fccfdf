/** Stand-in for Minecraft's RenderPipeline: a named vertex format and blend setup. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
