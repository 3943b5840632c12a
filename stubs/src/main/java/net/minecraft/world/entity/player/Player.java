// Stand-in (the game host is not available here).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile profile;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.id());
    }

    /**
     * Fixed at standing height here, unlike the game, where crouching or swimming lowers it.
     */
    @Override
    public float getEyeHeight() { return 1.62f; }

    public GameProfile getGameProfile() { return profile; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.name()); }
}
