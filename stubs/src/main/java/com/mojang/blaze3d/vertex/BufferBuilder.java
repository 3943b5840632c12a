// Stand-in (the game host is not available here).
package com.mojang.blaze3d.vertex;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/** Collects position and colour of each vertex and draws them with the host's position-colour program. */
public class BufferBuilder implements VertexConsumer {
    private float[] data = new float[7 * 64];
    private int floats;
    private float x, y, z, r = 1, g = 1, b = 1, a = 1;
    private static int vao, vbo;

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.r = r / 255f;
        this.g = g / 255f;
        this.b = b / 255f;
        this.a = a / 255f;
        return this;
    }

    /**
     * Texture coordinates are ignored here, as are overlay, light and normal in the next three
     * methods; the game's builder writes each into the vertex when its format has that element.
     */
    @Override
    public VertexConsumer m_7421_(float u, float v) { return this; }

    @Override
    public VertexConsumer m_7122_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_7120_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }

    @Override
    public void m_5752_() {
        if (floats + 7 > data.length) data = java.util.Arrays.copyOf(data, data.length * 2);
        data[floats++] = x;
        data[floats++] = y;
        data[floats++] = z;
        data[floats++] = r;
        data[floats++] = g;
        data[floats++] = b;
        data[floats++] = a;
    }

    /** Draws what was collected as the given primitive (GL_LINES, GL_TRIANGLES) and empties the builder. */
    public void draw(int glMode, Matrix4f projection, Matrix4f modelView) {
        if (floats == 0) return;
        if (vao == 0) {
            vao = GL30.glGenVertexArrays();
            vbo = GL15.glGenBuffers();
        }
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        FloatBuffer buf = MemoryUtil.memAllocFloat(floats);
        buf.put(data, 0, floats).flip();
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buf, GL15.GL_STREAM_DRAW);
        MemoryUtil.memFree(buf);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 28, 0);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 4, GL11.GL_FLOAT, false, 28, 12);
        GameRenderer.m_172808_().apply(projection, modelView);
        GL11.glDrawArrays(glMode, 0, floats / 7);
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        floats = 0;
    }
}
