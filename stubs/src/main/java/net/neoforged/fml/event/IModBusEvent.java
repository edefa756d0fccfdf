/** Stand-in for FML's marker of events posted on the mod's own bus. */
package net.neoforged.fml.event;

public interface IModBusEvent {
}
