// Stand-in of the other version's names (the game host is not available here): Text, over the host's Component.
package net.minecraft;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public interface class_2561 extends Component {
    static class_2561 method_43470(String text) { return new Of(Component.m_237113_(text)); }

    static class_2561 method_43473() { return new Of(Component.m_237119_()); }

    static class_2561 method_43471(String key) { return new Of(Component.m_237115_(key)); }

    record Of(MutableComponent c) implements class_2561 {
        @Override public String getString() { return c.getString(); }
        @Override public Style getStyle() { return c.getStyle(); }
        @Override public MutableComponent m_6881_() { return c.m_6881_(); }
    }
}
