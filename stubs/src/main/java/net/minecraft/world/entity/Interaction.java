// Stand-in (the game host is not available here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    public Interaction(EntityType<?> type, Level level) { super(type, level); }
}
