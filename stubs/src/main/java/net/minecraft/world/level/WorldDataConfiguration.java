// Stand-in (the game host is not available here).
package net.minecraft.world.level;

public record WorldDataConfiguration() {
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration();
}
