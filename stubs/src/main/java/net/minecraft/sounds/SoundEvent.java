// Stand-in (the game host is not available here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public static SoundEvent of(String path) { return new SoundEvent(new ResourceLocation("minecraft", path)); }
}
