// Stand-in (the game host is not available here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Buffers per render type; endBatch draws them (lines and quads) with the frame's projection. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private Matrix4f projection = new Matrix4f();

        public void setProjection(Matrix4f projection) { this.projection = new Matrix4f(projection); }

        @Override
        public VertexConsumer m_6299_(RenderType type) { return builders.computeIfAbsent(type, t -> new BufferBuilder()); }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.get(type);
            if (b == null) return;
            if (type.m_173186_() == VertexFormat.Mode.LINES) b.draw(GL11.GL_LINES, projection, new Matrix4f());
            else b.draw(GL11.GL_TRIANGLES, projection, new Matrix4f());
        }
    }
}
