// Stand-in for Minecraft's Screenshot: reads a render target's colour back into an image.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public final class Screenshot {
    private Screenshot() {
    }

    public static NativeImage m_92279_(RenderTarget target) {
        target.m_83947_(true);
        IntBuffer pixels = BufferUtils.createIntBuffer(target.f_83915_ * target.f_83916_);
        // Alpha is kept as read, unlike the game, which makes every pixel opaque.
        GL11.glReadPixels(0, 0, target.f_83915_, target.f_83916_, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        NativeImage image = new NativeImage(target.f_83915_, target.f_83916_);
        for (int y = 0; y < target.f_83916_; y++) {
            for (int x = 0; x < target.f_83915_; x++) {
                image.m_84988_(x, target.f_83916_ - 1 - y, pixels.get(y * target.f_83915_ + x));
            }
        }
        return image;
    }
}
