// Stand-in (the game host is not available here).
package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL11;

public class RenderSystem {
    private static Thread renderThread;

    public static void initRenderThread() { renderThread = Thread.currentThread(); }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    /**
     * Calls GL with no thread check; the game's RenderSystem asserts the game thread first.
     */
    public static void clearColor(float r, float g, float b, float a) { GL11.glClearColor(r, g, b, a); }

    public static void clear(int mask, boolean checkError) {
        GL11.glClear(mask);
        if (checkError) GL11.glGetError();
    }

    public static void defaultBlendFunc() {
        com.mojang.blaze3d.platform.GlStateManager._blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }
}
