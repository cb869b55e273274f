// Stand-in for Minecraft's LightTexture: a parameter type of a mixin handler only.
package net.minecraft.client.renderer;

public class LightTexture {
}
