// Stand-in (the game host is not available here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Emits an entity's model as quads with normals: plainly, the six faces of its box; nothing for an invisible one. */
public class EntityRenderDispatcher {
    private static final RenderType CUTOUT = new RenderType("entity_cutout_no_cull", VertexFormat.Mode.QUADS);
    private static final RenderType SHADOW = new RenderType("entity_shadow", VertexFormat.Mode.QUADS);

    private boolean renderShadow = true;
    private boolean renderHitBoxes;

    public void m_114468_(boolean shadow) { renderShadow = shadow; }

    public boolean m_114377_() { return renderHitBoxes; }

    public void m_114473_(boolean hitBoxes) { renderHitBoxes = hitBoxes; }

    /**
     * packedLight, partialTick and the hit-box flag are not used here: every vertex gets full
     * light (240, 240), a fixed overlay and white colour, and no hit box is ever drawn, whereas
     * the game's dispatcher draws hit boxes when they are switched on.
     */
    public void m_114384_(Entity e, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
                          MultiBufferSource buffers, int packedLight) {
        if (e.m_20145_()) return;
        AABB bb = e.m_20191_();
        float w = (float) (bb.m_82362_() / 2), h = (float) bb.m_82376_();
        Matrix4f m = new Matrix4f(poseStack.m_85850_().m_252922_()).translate((float) x, (float) y, (float) z)
                .rotateY((float) Math.toRadians(-yaw));
        Matrix3f n = new Matrix3f(poseStack.m_85850_().m_252943_()).rotateY((float) Math.toRadians(-yaw));
        VertexConsumer vc = buffers.m_6299_(CUTOUT);
        float[][] faces = {
                {-w, 0, -w, w, 0, -w, w, 0, w, -w, 0, w, 0, -1, 0},
                {-w, h, -w, -w, h, w, w, h, w, w, h, -w, 0, 1, 0},
                {-w, 0, -w, -w, h, -w, w, h, -w, w, 0, -w, 0, 0, -1},
                {-w, 0, w, w, 0, w, w, h, w, -w, h, w, 0, 0, 1},
                {-w, 0, -w, -w, 0, w, -w, h, w, -w, h, -w, -1, 0, 0},
                {w, 0, -w, w, h, -w, w, h, w, w, 0, w, 1, 0, 0}};
        for (float[] f : faces) quad(vc, m, n, f, 1f);
        if (renderShadow) {
            // The shadow gets a fixed half alpha and a radius taken from the box, while the game
            // fades it with distance and uses the entity renderer's own shadow radius.
            float r = Math.max(w, 0.25f);
            quad(buffers.m_6299_(SHADOW), m, n, new float[]{-r, 0.01f, -r, -r, 0.01f, r, r, 0.01f, r, r, 0.01f, -r, 0, 1, 0}, 0.5f);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, float[] f, float alpha) {
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, f[i * 3], f[i * 3 + 1], f[i * 3 + 2]).m_85950_(1f, 1f, 1f, alpha).m_7421_(0, 0).m_7122_(0, 10)
                    .m_7120_(240, 240).m_252939_(n, f[12], f[13], f[14]).m_5752_();
        }
    }
}
