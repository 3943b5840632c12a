// Stand-in (the game host is not available here).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the frame is seen from: the player's eye. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(Vec3 position) { this.position = position; }

    public Vec3 m_90583_() { return position; }
}
