// Stand-in (the game host is not available here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Built directly here; the game registers each sound.
 */
public class SoundEvents {
    public static final SoundEvent f_144212_ = SoundEvent.of("block.sculk_sensor.clicking");
    public static final SoundEvent f_144243_ = SoundEvent.of("block.amethyst_block.chime");
    public static final Holder<SoundEvent> f_12210_ = new Holder<>(SoundEvent.of("block.note_block.bell"));
    public static final SoundEvent f_276532_ = SoundEvent.of("block.amethyst_block.resonate");
}
