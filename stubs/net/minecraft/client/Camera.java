// Stand-in for Minecraft's Camera: a parameter type of a mixin handler only.
package net.minecraft.client;

public class Camera {
}
