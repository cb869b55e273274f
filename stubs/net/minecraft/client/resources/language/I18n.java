// Stand-in for Minecraft's I18n: en_us names from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.client.resources.language;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class I18n {
    private static Map<String, String> language;

    private I18n() {
    }

    public static String m_118938_(String key, Object... args) {
        // A bad format throws here, where the game's I18n returns a format-error text.
        return String.format(language().getOrDefault(key, key), args);
    }

    private static Map<String, String> language() {
        // Loaded once and kept; the game reloads it on language change.
        if (language == null) {
            language = new HashMap<>();
            try {
                for (URL assets : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
                    try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                        for (Path file : (Iterable<Path>) namespaces.map(ns -> ns.resolve("lang/en_us.json"))
                                .filter(Files::exists)::iterator) {
                            try (InputStream in = Files.newInputStream(file)) {
                                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                        .entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (URISyntaxException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return language;
    }
}
