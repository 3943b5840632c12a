// Stand-in (the game host is not available here).
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public record RegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key) {
        Registry<T> r = (Registry<T>) registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key.id());
        return r;
    }
}
