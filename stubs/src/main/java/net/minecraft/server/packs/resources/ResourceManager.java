/** Stand-in for Minecraft's ResourceManager: the resources are the classpath's {@code assets/<namespace>/} files. */
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    /** Every resource under {@code assets/<namespace>/<path>/} that the filter accepts. */
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The game lists the resources of its loaded packs; this stub instead scans every
        // classpath folder and jar for names shaped assets/<namespace>/<path>/...
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            for (String name : names(new File(entry))) {
                String[] parts = name.split("/", 3);
                if (parts.length == 3 && parts[0].equals("assets") && parts[2].startsWith(path + "/")) {
                    Identifier id = Identifier.fromNamespaceAndPath(parts[1], parts[2]);
                    // Resolved by name, so a name found in two entries always yields the first
                    // entry's file.
                    URL url = loader.getResource(name);
                    if (url != null && filter.test(id)) {
                        out.put(id, new Resource(url));
                    }
                }
            }
        }
        return out;
    }

    private static Iterable<String> names(File entry) {
        try {
            if (entry.isDirectory()) {
                Path root = entry.toPath();
                try (Stream<Path> files = Files.walk(root)) {
                    return files.filter(Files::isRegularFile)
                            .map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).toList();
                }
            }
            if (entry.isFile()) {
                try (JarFile jar = new JarFile(entry)) {
                    java.util.List<String> names = new java.util.ArrayList<>();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        names.add(e.nextElement().getName());
                    }
                    return names;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return java.util.List.of();
    }
}
