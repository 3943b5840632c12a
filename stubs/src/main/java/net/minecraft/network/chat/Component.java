// Stand-in (the game host is not available here).
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, translated through en_us. */
    String getString();

    Style getStyle();

    MutableComponent m_6881_();

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, null, null, new Object[0]); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(null, text, null, new Object[0]); }

    static MutableComponent m_237119_() { return m_237113_(""); }

    static MutableComponent m_264568_(String key, String fallback) { return new MutableComponent(key, null, fallback, new Object[0]); }

    static MutableComponent m_264642_(String key, String fallback, Object... args) { return new MutableComponent(key, null, fallback, args); }
}
