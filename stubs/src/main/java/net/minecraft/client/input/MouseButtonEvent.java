/** Stand-in for Minecraft's MouseButtonEvent: GUI position and button (0 = left). */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
