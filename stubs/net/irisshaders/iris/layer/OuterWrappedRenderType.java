// Stand-in for Oculus/Iris's OuterWrappedRenderType: a render type with one more state shard around it.
package net.irisshaders.iris.layer;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public final class OuterWrappedRenderType extends RenderType {
    private final RenderStateShard extra;

    private OuterWrappedRenderType(String name, RenderType wrapped, RenderStateShard extra) {
        super(name, () -> {
            extra.m_110185_();
            wrapped.m_110185_();
        }, () -> {
            wrapped.m_110188_();
            extra.m_110188_();
        });
        this.extra = extra;
    }

    public static OuterWrappedRenderType wrapExactlyOnce(String name, RenderType type, RenderStateShard extra) {
        if (type instanceof OuterWrappedRenderType outer && outer.extra == extra) {
            return outer;
        }
        return new OuterWrappedRenderType(name, type, extra);
    }
}
