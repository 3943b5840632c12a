// Stand-in (the game host is not available here).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
