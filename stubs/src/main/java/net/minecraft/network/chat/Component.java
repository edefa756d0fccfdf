/**
 * Stand-in for Minecraft's Component: literal text, or a translation key looked up in the
 * {@code assets/<namespace>/lang/en_us.json} files and formatted with its arguments.
 */
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    public String getString() {
        if (!translatable) {
            return text;
        }
        String template = language().getOrDefault(text, text);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            // Any Java format specifier works here, while the game's translations accept only %s,
            // %1$s-style and %% placeholders.
            return String.format(Locale.ROOT, template, shown);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    @Override
    public String toString() {
        return getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            // Only en_us files are loaded, and only once; the game uses the selected language and
            // reloads it with resources.
            Map<?, Resource> files = new ResourceManager().listResources("lang", id -> id.getPath().endsWith("/en_us.json"));
            for (Resource file : files.values()) {
                try (Reader in = new InputStreamReader(file.open(), StandardCharsets.UTF_8)) {
                    new Gson().fromJson(in, JsonObject.class)
                            .entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
