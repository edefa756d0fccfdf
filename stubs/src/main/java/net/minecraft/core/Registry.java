/** Stand-in for Minecraft's Registry: only its type is used, in registry keys. */
package net.minecraft.core;

public interface Registry<T> {
}
