package net.minecraft.core;

/** Stand-in for Minecraft's Registry: only its type is used, in registry keys. */
public interface Registry<T> {
}
