package evrolia.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import evrolia.EvroLia;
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
	private static List<Stamp> stamps;

	private StampLibrary() {}

	public static List<Stamp> all()
	{
		if (stamps == null)
			rescan();
		return stamps;
	}

	/** The currently selected stamp, with the index clamped to the list. */
	public static Stamp selected()
	{
		List<Stamp> list = all();
		return list.get(Math.max(0, Math.min(list.size() - 1, DrawingSession.selectedStamp())));
	}

	/** Rescan the stamps folder (exporting the bundled set if it's missing). */
	public static void rescan()
	{
		Path dir = Minecraft.getInstance().gameDirectory.toPath()
			.resolve("config").resolve("xaeros-drawings").resolve("stamps");
		try
		{
			// Export happens only when the folder is absent, so stamps a player deleted from an
			// existing folder stay deleted.
			if (!Files.isDirectory(dir))
				exportBundled(dir);
			List<Stamp> loaded = new ArrayList<>();
			try (Stream<Path> files = Files.list(dir))
			{
				// Plain string order, so numeric prefixes only sort as intended when zero-padded:
				// "10_a" comes before "2_b".
				for (Path file : files.sorted(Comparator
					.comparing(p -> p.getFileName().toString())).toList())
				{
					Matcher m = FILE_NAME.matcher(file.getFileName().toString());
					if (!m.matches())
						continue;
					try (InputStream in = Files.newInputStream(file))
					{
						Stamp stamp = readStamp(in, displayName(m.group(1)));
						if (stamp != null)
							loaded.add(stamp);
						else
							EvroLia.LOGGER.warn(
								"Skipping stamp {} (must be a square PNG, {}-{} px)",
								file, Stamp.MIN_SIZE, Stamp.MAX_SIZE);
					}
					catch (IOException e)
					{
						EvroLia.LOGGER.error("Failed to read stamp {}", file, e);
					}
				}
			}
			// The list is replaced only after the whole folder was listed; if listing throws, the
			// previous list stays.
			stamps = loaded;
		}
		catch (IOException e)
		{
			EvroLia.LOGGER.error("Failed to scan stamp folder {}", dir, e);
		}
		// Also covers a folder with no usable PNGs, or a first scan that failed.
		if (stamps == null || stamps.isEmpty())
			stamps = bundled();
	}

	/** "12_heart.png" -> "Heart": numeric prefix dropped, underscores spaced. */
	private static String displayName(String base)
	{
		String spaced = base.replace('_', ' ').strip();
		// A base made only of underscores would strip to empty, so it is kept raw.
		return spaced.isEmpty() ? base : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
	}

	/**
	 * Group 1 is the name without the optional digits-and-underscore prefix; the extension matches
	 * in any case, e.g. "12_heart.PNG" gives "heart".
	 */
	private static final Pattern FILE_NAME =
		Pattern.compile("^(?:\\d+_)?(.+)\\.[pP][nN][gG]$");

	private static Stamp readStamp(InputStream in, String name) throws IOException
	{
		BufferedImage img = ImageIO.read(in);
		// ImageIO returns null when no reader recognises the data.
		if (img == null)
			return null;
		// A 40x20 image gives a 20 px stamp taken from its top-left corner.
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
	private static void exportBundled(Path dir) throws IOException
	{
		Files.createDirectories(dir);
		int count = 0;
		for (Map.Entry<String, byte[]> entry : XDIds.bundledStamps().entrySet())
		{
			Files.write(dir.resolve(entry.getKey()), entry.getValue());
			count++;
		}
		EvroLia.LOGGER.info("Exported {} bundled stamps to {}", count, dir);
	}

	private static List<Stamp> bundled()
	{
		List<Stamp> list = new ArrayList<>();
		for (Map.Entry<String, byte[]> entry : XDIds.bundledStamps().entrySet())
		{
			Matcher m = FILE_NAME.matcher(entry.getKey());
			if (!m.matches())
				continue;
			try
			{
				Stamp stamp = readStamp(new ByteArrayInputStream(entry.getValue()), displayName(m.group(1)));
				if (stamp != null)
					list.add(stamp);
			}
			catch (IOException e)
			{
				EvroLia.LOGGER.error("Failed to read bundled stamp {}", entry.getKey(), e);
			}
		}
		return list;
	}
}
