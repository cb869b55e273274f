/*
 * Keeps the mixin config in step with the compiled mixins. It reads
 * thermal_imaging_goggles.mixins.json from the class path, collects every top-level class compiled
 * anywhere under the config's package, and requires that set to equal the names in the client
 * array. A compiled class missing from the list, or a listed name with no class, fails the same
 * assertEquals.
 */
package dev.landarex.thermalimaginggoggles.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MixinConfigTest {
    @Test
    void everyMixinClassIsListedInTheConfig() throws IOException, URISyntaxException {
        JsonObject config;
        try (Reader reader = new InputStreamReader(getClass().getClassLoader()
                .getResourceAsStream("thermal_imaging_goggles.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Finds the package directory through its client subdirectory and steps up one level, so
        // names come out relative to the package, like client.SomeMixin, as the config entries
        // are.
        Path root = Path.of(getClass().getClassLoader().getResource(
                config.get("package").getAsString().replace('.', '/') + "/client").toURI()).getParent();
        Set<String> classes;
        try (Stream<Path> files = Files.walk(root)) {
            // Nested classes, whose files contain $, are left out; "client/A.class" loses its
            // six-character suffix and becomes client.A.
            classes = files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
        Set<String> listed = new TreeSet<>();
        for (JsonElement name : config.getAsJsonArray("client")) {
            listed.add(name.getAsString());
        }
        assertEquals(classes, listed);
    }
}
