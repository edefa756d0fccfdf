package net.minecraft.client.renderer.rendertype;

/** Stand-in for Minecraft's RenderType: a name and its render setup. */
public record RenderType(String name, RenderSetup setup) {
    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }
}
