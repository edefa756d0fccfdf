package evrolia.util;

/** Texture resources. */
public final class XDTextures
{
	/** The GUI icon sheet. */
	public static final net.minecraft.resources.Identifier ICONS =
		net.minecraft.resources.Identifier.fromNamespaceAndPath("evrolia", "textures/gui/icons.png");

	private XDTextures() {}
}
