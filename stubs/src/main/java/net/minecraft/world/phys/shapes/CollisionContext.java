// Stand-in (the game host is not available here).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    Entity entity();

    static CollisionContext m_82750_(Entity entity) { return () -> entity; }
}
