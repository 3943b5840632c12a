// Stand-in (the game host is not available here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int code, String category) {
        this(name, context, type.getOrCreate(code), category);
    }

    /**
     * Context and category are ignored here; the game's key mapping keeps both.
     */
    public KeyMapping(String name, KeyConflictContext context, InputConstants.Key key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    /** One press of the key. */
    public void click() { clickCount++; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
