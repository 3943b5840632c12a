// Stand-in (the game host is not available here).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final ArrayDeque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public Pose m_85850_() { return stack.peek(); }

    public void m_166856_() {
        stack.peek().pose.identity();
        stack.peek().normal.identity();
    }

    public void pushPose() { stack.push(new Pose(new Matrix4f(stack.peek().pose), new Matrix3f(stack.peek().normal))); }

    public void popPose() { stack.pop(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }

        public Matrix3f m_252943_() { return normal; }
    }
}
