package evrolia.util;

import evrolia.canvas.DrawingSession;
import evrolia.canvas.Stamp;

/**
 * The canvas stamps - small 1-bit pixel-art shapes.
 *
 * <p>
 * Players get {@code config/xaeros-drawings/stamps/} containing a PNG per stamp:
 * drop a {@code name.png} in and it is picked up on the next rescan -
 * {@code 12_heart.png} displays as "Heart". Stamps are 8-32 px; larger images are
 * cropped to their top-left square, and only the alpha channel matters.
 *
 * <p>
 * When the folder is missing, the bundled set (the {@code stamps/} resource
 * folder) is exported into it for players to edit/delete/extend. Unreadable or
 * too small PNGs are skipped with a warning. If no stamp loads from the folder,
 * the bundled set is used directly. {@link #selected()} picks by index.
 */
public final class StampLibrary
{
	private static java.util.List<Stamp> stamps;

	private StampLibrary() {}

	public static java.util.List<Stamp> all()
	{
		if (stamps == null)
			rescan();
		return stamps;
	}

	/** The currently selected stamp, with the index clamped to the list. */
	public static Stamp selected()
	{
		java.util.List<Stamp> list = all();
		return list.get(Math.max(0, Math.min(list.size() - 1, DrawingSession.selectedStamp())));
	}

	/** Rescan the stamps folder (exporting the bundled set if it's missing). */
	public static void rescan()
	{
		java.nio.file.Path dir = net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath()
			.resolve("config").resolve("xaeros-drawings").resolve("stamps");
		try
		{
			if (!java.nio.file.Files.isDirectory(dir))
				exportBundled(dir);
			java.util.List<Stamp> loaded = new java.util.ArrayList<>();
			try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(dir))
			{
				for (java.nio.file.Path file : files.sorted(java.util.Comparator
					.comparing(p -> p.getFileName().toString())).toList())
				{
					java.util.regex.Matcher m = FILE_NAME.matcher(file.getFileName().toString());
					if (!m.matches())
						continue;
					try (java.io.InputStream in = java.nio.file.Files.newInputStream(file))
					{
						Stamp stamp = readStamp(in, displayName(m.group(1)));
						if (stamp != null)
							loaded.add(stamp);
						else
							evrolia.EvroLia.LOGGER.warn(
								"Skipping stamp {} (must be a square PNG, {}-{} px)",
								file, Stamp.MIN_SIZE, Stamp.MAX_SIZE);
					}
					catch (java.io.IOException e)
					{
						evrolia.EvroLia.LOGGER.error("Failed to read stamp {}", file, e);
					}
				}
			}
			stamps = loaded;
		}
		catch (java.io.IOException e)
		{
			evrolia.EvroLia.LOGGER.error("Failed to scan stamp folder {}", dir, e);
		}
		if (stamps == null || stamps.isEmpty())
			stamps = bundled();
	}

	/** "12_heart.png" -> "Heart": numeric prefix dropped, underscores spaced. */
	private static String displayName(String base)
	{
		String spaced = base.replace('_', ' ').strip();
		return spaced.isEmpty() ? base : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
	}

	private static final java.util.regex.Pattern FILE_NAME =
		java.util.regex.Pattern.compile("^(?:\\d+_)?(.+)\\.[pP][nN][gG]$");

	private static Stamp readStamp(java.io.InputStream in, String name) throws java.io.IOException
	{
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(in);
		if (img == null)
			return null;
		int size = Math.min(Math.min(img.getWidth(), img.getHeight()), Stamp.MAX_SIZE);
		if (size < Stamp.MIN_SIZE)
			return null;
		boolean[] mask = new boolean[size * size];
		for (int z = 0; z < size; z++)
			for (int x = 0; x < size; x++)
				mask[z * size + x] = (img.getRGB(x, z) >>> 24) > 127;
		return new Stamp(name, size, mask);
	}

	/** Missing folder: write the bundled set out for editing. */
	private static void exportBundled(java.nio.file.Path dir) throws java.io.IOException
	{
		java.nio.file.Files.createDirectories(dir);
		int count = 0;
		for (java.util.Map.Entry<String, byte[]> entry : evrolia.util.XDIds.bundledStamps().entrySet())
		{
			java.nio.file.Files.write(dir.resolve(entry.getKey()), entry.getValue());
			count++;
		}
		evrolia.EvroLia.LOGGER.info("Exported {} bundled stamps to {}", count, dir);
	}

	private static java.util.List<Stamp> bundled()
	{
		java.util.List<Stamp> list = new java.util.ArrayList<>();
		for (java.util.Map.Entry<String, byte[]> entry : evrolia.util.XDIds.bundledStamps().entrySet())
		{
			java.util.regex.Matcher m = FILE_NAME.matcher(entry.getKey());
			if (!m.matches())
				continue;
			try
			{
				Stamp stamp = readStamp(new java.io.ByteArrayInputStream(entry.getValue()), displayName(m.group(1)));
				if (stamp != null)
					list.add(stamp);
			}
			catch (java.io.IOException e)
			{
				evrolia.EvroLia.LOGGER.error("Failed to read bundled stamp {}", entry.getKey(), e);
			}
		}
		return list;
	}
}
