// Stand-in for Minecraft's RenderType: a named render state; the stand-in's state setup sets no GL state.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    public RenderType(String name, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent[" + texture + "]", () -> { }, () -> { });
    }
}
