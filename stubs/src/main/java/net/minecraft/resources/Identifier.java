/** Stand-in for Minecraft's Identifier: a namespace and a path, as a value. */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * No character check here, while the game rejects invalid ids.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
