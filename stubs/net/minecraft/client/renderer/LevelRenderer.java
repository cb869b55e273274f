// Stand-in for Minecraft's LevelRenderer: a mixin target only.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
