// Stand-in for Minecraft's PlayerRenderer: a mixin target only.
package net.minecraft.client.renderer.entity.player;

/**
 * Unlike Minecraft's, this stub extends no renderer class.
 */
public class PlayerRenderer {
}
