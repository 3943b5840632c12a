// Stand-in (the game host is not available here).
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** The window's default framebuffer. */
public class RenderTarget {
    public int f_83915_;
    public int f_83916_;

    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    public void m_83947_(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        if (setViewport) GL11.glViewport(0, 0, f_83915_, f_83916_);
    }
}
