// Stand-in for Minecraft's ShaderInstance: names the shader a draw asks for; the stand-in renderer draws fixed-function.
package net.minecraft.client.renderer;

public record ShaderInstance(String name) {
}
