/** Stand-in for Minecraft's TextureManager: keeps the registered textures and prints each register and release. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null) {
            old.close();
        }
        // Printing here and on release is this stub's own; the game's prints nothing.
        System.out.println("texture registered " + id);
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) {
            old.close();
            System.out.println("texture released " + id);
        }
    }
}
