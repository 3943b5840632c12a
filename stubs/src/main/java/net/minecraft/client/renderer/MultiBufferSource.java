// Stand-in (the game host is not available here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Buffers per render type; endBatch draws a type's lines with the frame's projection (only line types are ended). */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private Matrix4f projection = new Matrix4f();

        public void setProjection(Matrix4f projection) { this.projection = new Matrix4f(projection); }

        @Override
        public VertexConsumer m_6299_(RenderType type) { return builders.computeIfAbsent(type, t -> new BufferBuilder()); }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.get(type);
            if (b != null) b.draw(GL11.GL_LINES, projection, new Matrix4f());
        }
    }
}
