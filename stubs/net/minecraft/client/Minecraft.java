// Stand-in for Minecraft's client: one instance holding the player, level, renderers, sounds and options.
// Creating it opens a hidden GLFW window with 8 stencil bits and makes its GL context current.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Locale;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("mac");
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Options f_91066_ = new Options();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderTarget mainRenderTarget;

    public Minecraft(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Could not initialise GLFW (is there a display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_DEPTH_BITS, 24);
        GLFW.glfwWindowHint(GLFW.GLFW_STENCIL_BITS, 8);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("Could not create the GLFW window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        mainRenderTarget = new RenderTarget(width, height);
        mainRenderTarget.m_83947_(true);
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** One client tick: posted at its start and end on the Forge bus, with the player ticked between. */
    public void m_91398_() {
        // The game's client tick also ticks the level, screens and much else; here only the player
        // is ticked between the two events.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            f_91074_.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
