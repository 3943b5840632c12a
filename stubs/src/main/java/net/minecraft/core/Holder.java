// Stand-in (the game host is not available here).
package net.minecraft.core;

public record Holder<T>(T value) {
    public T m_203334_() { return value; }
}
