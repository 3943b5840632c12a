// Stand-in (the game host is not available here).
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);

    public OptionInstance<Boolean> m_231818_() { return entityShadows; }
}
