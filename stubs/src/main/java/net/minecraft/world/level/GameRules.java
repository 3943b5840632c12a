// Stand-in (the game host is not available here).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle");
    public static final Key<BooleanValue> f_46134_ = new Key<>("doMobSpawning");

    private final Map<Key<?>, Object> rules = new HashMap<>();

    public record Key<T>(String id) {}

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) { return (T) rules.computeIfAbsent(key, k -> new BooleanValue()); }

    public static class BooleanValue {
        private boolean value = true;

        /**
         * Ignores the server; the game's setter also fires the rule's change callback.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }

        public boolean get() { return value; }
    }
}
