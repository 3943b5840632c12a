// Stand-in (the game host is not available here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldStore;

/** The client's view: the world's creatures and the players it was told about. */
public class ClientLevel extends Level {
    public final List<Entity> players = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ClientLevel(WorldStore world) { super(world); }

    @Override
    public List<Entity> entities() {
        List<Entity> all = new ArrayList<>(world.creatures);
        all.addAll(players);
        return all;
    }

    @Override
    public void removeEntity(Entity e) {
        world.creatures.remove(e);
        players.remove(e);
    }

    public Iterable<Entity> m_104735_() { return entities(); }
}
