/** Stand-in for Minecraft's Registries: the dimension registry's key. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "dimension"));

    private Registries() {
    }
}
