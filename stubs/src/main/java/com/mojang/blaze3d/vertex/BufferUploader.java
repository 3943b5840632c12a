// Stand-in (the game host is not available here).
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public class BufferUploader {
    /** Forgets the cached bindings: nothing the host draws relies on a buffer left bound. */
    public static void m_231208_() {
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }
}
