package evrolia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;

import evrolia.EvroLia;

/** Resource id helpers. */
public final class XDIds
{
	private XDIds() {}

	/** The dimension's id as a string, e.g. "minecraft:overworld". */
	public static String dimensionId(ResourceKey<?> key)
	{
		return key.identifier().toString();
	}

	/** A resource location in the evrolia namespace. */
	public static Identifier id(String path)
	{
		return Identifier.fromNamespaceAndPath("evrolia", path);
	}

	/**
	 * Every bundled stamp as {filename, png bytes}, enumerated from the client
	 * resource manager's {@code stamps} folder. Stamps that fail to read are
	 * logged and left out.
	 */
	public static Map<String, byte[]> bundledStamps()
	{
		// TreeMap keeps filenames sorted, matching the folder's name ordering.
		Map<String, byte[]> out = new TreeMap<>();
		Map<Identifier, Resource> resources =
			Minecraft.getInstance().getResourceManager().listResources("stamps",
				id -> id.getNamespace().equals("evrolia") && id.getPath().endsWith(".png"));
		for (Map.Entry<Identifier, Resource> entry :
			resources.entrySet())
		{
			// Returned paths include the "stamps/" folder; only the part after it is kept as the
			// filename.
			String fileName = entry.getKey().getPath().substring("stamps/".length());
			try (InputStream in = entry.getValue().open())
			{
				out.put(fileName, in.readAllBytes());
			}
			catch (IOException e)
			{
				EvroLia.LOGGER.error("Failed to read bundled stamp {}", entry.getKey(), e);
			}
		}
		return out;
	}
}
