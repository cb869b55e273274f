// Stand-in for Minecraft's GameRenderer: the current post effect, and the shaders a draw may ask for.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GameRenderer.class);
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    private PostChain postEffect;

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    /** Loads a post effect; on any failure logs it and leaves none, as the game does. */
    public void m_109128_(ResourceLocation location) {
        m_109086_();
        try {
            postEffect = new PostChain(location);
        } catch (Exception exception) {
            LOGGER.warn("Failed to load shader: {}", location, exception);
        }
    }

    public PostChain m_109149_() {
        return postEffect;
    }

    public void m_109086_() {
        if (postEffect != null) {
            postEffect.m_110549_();
        }
        postEffect = null;
    }
}
