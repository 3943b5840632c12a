// Stand-in (the game host is not available here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Display extends Entity {
    public Display(EntityType<?> type, Level level) { super(type, level); }
}
