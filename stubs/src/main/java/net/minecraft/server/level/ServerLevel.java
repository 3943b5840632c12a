// Stand-in (the game host is not available here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldStore;

public class ServerLevel extends Level {
    /** The server's view of the world; creatures loaded from a save come to live in it. */
    public ServerLevel(WorldStore world) {
        super(world);
        for (Entity e : world.creatures) e.setLevel(this);
    }

    @Override
    public List<Entity> entities() {
        List<Entity> all = new ArrayList<>(world.creatures);
        all.addAll(world.players);
        return all;
    }

    @Override
    public void removeEntity(Entity e) {
        world.creatures.remove(e);
        world.players.remove(e);
    }

    /** Plays the sound at a place to every player within 16 blocks times the volume (at least 16), but except. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1f, volume);
        for (Entity e : world.players) {
            if (e != except && e instanceof ServerPlayer sp && sp.m_20275_(x, y, z) <= range * range) {
                sp.playSound(sound, source, x, y, z, volume, pitch);
            }
        }
    }
}
