/** Stand-in for Minecraft's ResourceKey: the registry's id and the entry's id, as a value. */
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "root"), id);
    }

    /**
     * The game prints ResourceKey[registry / id]; only the id here.
     */
    @Override
    public String toString() {
        return identifier.toString();
    }
}
