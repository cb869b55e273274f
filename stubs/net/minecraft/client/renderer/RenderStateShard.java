// Stand-in for Minecraft's RenderStateShard: a named piece of render state set up before a draw and cleared after.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    /**
     * Runs at the return of every setupRenderState, where the mod's RenderStateShardMixin injects:
     * mixins are not woven here, so the host sets it to what that handler calls.
     */
    public static Runnable afterSetupRenderState = () -> { };

    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    protected RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
        afterSetupRenderState.run();
    }

    public void m_110188_() {
        clearState.run();
    }
}
