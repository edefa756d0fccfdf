package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's RenderPipeline: a named vertex format and blend setup. */
public record RenderPipeline(String name) {
}
