package evrolia.util;

import net.minecraft.resources.Identifier;

/** Texture resources. */
public final class XDTextures
{
	/** The GUI icon sheet. */
	public static final Identifier ICONS =
		Identifier.fromNamespaceAndPath("evrolia", "textures/gui/icons.png");

	/**
	 * Constants holder; no instances.
	 */
	private XDTextures() {}
}
