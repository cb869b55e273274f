// Stand-in for Minecraft's SoundManager: plays only what an assets/<namespace>/sounds.json on the
// classpath defines and whose .ogg files exist, and records what it played; no audio device.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);
    private final List<ResourceLocation> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        ResourceLocation id = sound.m_7904_();
        JsonObject event = event(id);
        if (event == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", id);
            return;
        }
        // Every entry's file must exist, and an event-type entry counts as a file; the game plays
        // one weighted pick.
        for (JsonElement entry : event.getAsJsonArray("sounds")) {
            ResourceLocation file = new ResourceLocation(entry.isJsonObject()
                    ? entry.getAsJsonObject().get("name").getAsString() : entry.getAsString());
            if (SoundManager.class.getClassLoader().getResource(
                    "assets/" + file.m_135827_() + "/sounds/" + file.m_135815_() + ".ogg") == null) {
                LOGGER.warn("File {} does not exist, cannot play {}", file, id);
                return;
            }
        }
        played.add(id);
    }

    private static JsonObject event(ResourceLocation id) {
        // Only the first matching sounds.json counts; the game merges those of every pack.
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(
                "assets/" + id.m_135827_() + "/sounds.json")) {
            if (in == null) {
                return null;
            }
            JsonElement event = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().get(id.m_135815_());
            return event == null ? null : event.getAsJsonObject();
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Invalid sounds.json for {}", id, exception);
            return null;
        }
    }

    /** The sounds played so far, in order. */
    public List<ResourceLocation> played() {
        return played;
    }
}
