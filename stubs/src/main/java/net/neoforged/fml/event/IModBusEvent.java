package net.neoforged.fml.event;

/** Stand-in for FML's marker of events posted on the mod's own bus. */
public interface IModBusEvent {
}
