// Stand-in (the game host is not available here).
package net.minecraft.client.sounds;

public class WeighedSoundEvents {
}
