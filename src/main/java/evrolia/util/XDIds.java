package evrolia.util;

/** Resource id helpers. */
public final class XDIds
{
	private XDIds() {}

	/** The dimension's id as a string, e.g. "minecraft:overworld". */
	public static String dimensionId(net.minecraft.resources.ResourceKey<?> key)
	{
		return key.identifier().toString();
	}

	/** A resource location in the evrolia namespace. */
	public static net.minecraft.resources.Identifier id(String path)
	{
		return net.minecraft.resources.Identifier.fromNamespaceAndPath("evrolia", path);
	}

	/**
	 * Every bundled stamp as {filename, png bytes}, enumerated from the client
	 * resource manager's {@code stamps} folder. Stamps that fail to read are
	 * logged and left out.
	 */
	public static java.util.Map<String, byte[]> bundledStamps()
	{
		java.util.Map<String, byte[]> out = new java.util.TreeMap<>();
		java.util.Map<net.minecraft.resources.Identifier, net.minecraft.server.packs.resources.Resource> resources =
			net.minecraft.client.Minecraft.getInstance().getResourceManager().listResources("stamps",
				id -> id.getNamespace().equals("evrolia") && id.getPath().endsWith(".png"));
		for (java.util.Map.Entry<net.minecraft.resources.Identifier, net.minecraft.server.packs.resources.Resource> entry :
			resources.entrySet())
		{
			String fileName = entry.getKey().getPath().substring("stamps/".length());
			try (java.io.InputStream in = entry.getValue().open())
			{
				out.put(fileName, in.readAllBytes());
			}
			catch (java.io.IOException e)
			{
				evrolia.EvroLia.LOGGER.error("Failed to read bundled stamp {}", entry.getKey(), e);
			}
		}
		return out;
	}
}
