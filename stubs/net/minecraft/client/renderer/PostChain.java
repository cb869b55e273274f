// Stand-in for Minecraft's PostChain: loads a post chain JSON from the classpath, and each pass's program
// JSON with its .vsh and .fsh, compiled and linked with GL20; minecraft: programs are the game's own.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL20;

public class PostChain {
    private final List<Integer> programs = new ArrayList<>();

    public PostChain(ResourceLocation location) throws IOException {
        try {
            // Only the passes array and each pass's program name are read; the game's PostChain
            // also builds render targets, inputs, outputs and uniforms from the chain JSON.
            for (JsonElement pass : read(location).getAsJsonObject().getAsJsonArray("passes")) {
                ResourceLocation name = new ResourceLocation(pass.getAsJsonObject().get("name").getAsString());
                // Passes with a minecraft program get no program here, while the game's PostChain
                // loads those too from its resource packs.
                if (!name.m_135827_().equals("minecraft")) {
                    programs.add(link(name));
                }
            }
        } catch (IOException | RuntimeException exception) {
            m_110549_();
            throw exception;
        }
    }

    private static int link(ResourceLocation name) throws IOException {
        JsonObject json = read(program(name, ".json")).getAsJsonObject();
        int program = GL20.glCreateProgram();
        for (int type : new int[]{GL20.GL_VERTEX_SHADER, GL20.GL_FRAGMENT_SHADER}) {
            boolean vertex = type == GL20.GL_VERTEX_SHADER;
            ResourceLocation source = program(new ResourceLocation(json.get(vertex ? "vertex" : "fragment").getAsString()),
                    vertex ? ".vsh" : ".fsh");
            int shader = GL20.glCreateShader(type);
            GL20.glShaderSource(shader, text(source));
            GL20.glCompileShader(shader);
            if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
                String log = GL20.glGetShaderInfoLog(shader);
                GL20.glDeleteShader(shader);
                GL20.glDeleteProgram(program);
                throw new IOException("Couldn't compile " + source + ": " + log);
            }
            GL20.glAttachShader(program, shader);
            GL20.glDeleteShader(shader);
        }
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IOException("Couldn't link " + name + ": " + log);
        }
        return program;
    }

    private static ResourceLocation program(ResourceLocation name, String extension) {
        return new ResourceLocation(name.m_135827_(), "shaders/program/" + name.m_135815_() + extension);
    }

    private static JsonElement read(ResourceLocation location) throws IOException {
        return JsonParser.parseString(text(location));
    }

    private static String text(ResourceLocation location) throws IOException {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        try (InputStream in = PostChain.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("Missing resource " + location);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Deletes the chain's programs. */
    public void m_110549_() {
        programs.forEach(GL20::glDeleteProgram);
        programs.clear();
    }
}
