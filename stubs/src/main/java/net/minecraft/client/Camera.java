// Stand-in (the game host is not available here).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yaw, pitch;

    public void setup(Vec3 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Vec3 m_90583_() { return position; }

    public float getYRot() { return yaw; }

    public float getXRot() { return pitch; }
}
