// Stand-in (the game host is not available here).
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

/**
 * Calls OpenGL every time, unlike the game's class, which caches state and skips redundant calls.
 */
public class GlStateManager {
    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcA, int dstA) { GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcA, dstA); }

    public static void _depthFunc(int f) { GL11.glDepthFunc(f); }

    public static void _depthMask(boolean m) { GL11.glDepthMask(m); }

    public static void _enableBlend() { GL11.glEnable(GL11.GL_BLEND); }

    public static void _disableBlend() { GL11.glDisable(GL11.GL_BLEND); }

    public static void _enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }

    public static void _disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }

    public static void _enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }

    public static void _disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }

    public static void _glUseProgram(int program) { GL20.glUseProgram(program); }
}
