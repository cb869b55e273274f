// Stand-in for Minecraft's RenderSystem: each call goes to the same GL call; projection and
// model-view go to the GL matrix stacks; shader, shader colour and shader textures are kept for drawing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public final class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final int[] SHADER_TEXTURES = new int[12];
    private static VertexSorting vertexSorting = VertexSorting.f_276633_;
    private static ShaderInstance shader;

    private RenderSystem() {
    }

    /**
     * Calls GL every time; Minecraft's tracks depth, blend and cull state and skips GL calls that
     * would not change it.
     */
    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthFunc(int func) {
        GL11.glDepthFunc(func);
    }

    public static void depthMask(boolean mask) {
        GL11.glDepthMask(mask);
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void blendEquation(int mode) {
        GL14.glBlendEquation(mode);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void enableScissor(int x, int y, int width, int height) {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x, y, width, height);
    }

    public static void disableScissor() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    public static void viewport(int x, int y, int width, int height) {
        GL11.glViewport(x, y, width, height);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GL11.glColorMask(red, green, blue, alpha);
    }

    public static void stencilMask(int mask) {
        GL11.glStencilMask(mask);
    }

    public static void stencilFunc(int func, int ref, int mask) {
        GL11.glStencilFunc(func, ref, mask);
    }

    public static void stencilOp(int fail, int depthFail, int pass) {
        GL11.glStencilOp(fail, depthFail, pass);
    }

    public static void clearStencil(int value) {
        GL11.glClearStencil(value);
    }

    public static void clear(int mask, boolean checkError) {
        GL11.glClear(mask);
        if (checkError) {
            GL11.glGetError();
        }
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /**
     * Loads the fixed-function matrix, whereas Minecraft's copies the stack's top into the
     * model-view matrix that shaders read and makes no GL matrix call.
     */
    public static void applyModelViewMatrix() {
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadMatrixf(MODEL_VIEW_STACK.m_85850_().m_252922_().get(new float[16]));
    }

    public static void setProjectionMatrix(Matrix4f projection, VertexSorting sorting) {
        PROJECTION.set(projection);
        vertexSorting = sorting;
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrixf(projection.get(new float[16]));
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    /**
     * An index outside 0 to 11 throws here; Minecraft's ignores such a set, and its getter returns
     * 0 for one.
     */
    public static void setShaderTexture(int unit, int texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }
}
