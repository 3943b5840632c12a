// Stand-in (the game host is not available here).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public int m_128451_(String key) { return tags.get(key) instanceof IntTag i ? i.value() : 0; }

    public void m_128405_(String key, int value) { tags.put(key, new IntTag(value)); }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    public void m_128473_(String key) { tags.remove(key); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** Every tag by its key (the server saves them with the world). */
    public Map<String, Tag> tags() { return tags; }

    @Override
    public String toString() { return tags.toString(); }
}
