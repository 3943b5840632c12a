// Stand-in (the game host is not available here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final String literal;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String key, String literal, String fallback, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.fallback = fallback;
        this.args = args;
    }

    /** This part alone, without the appended siblings. */
    public String ownText() {
        if (literal != null) return literal;
        String pattern = Language.getOrDefault(key, fallback != null ? fallback : key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format accepts any Java specifier here, such as %d; the game's translations
            // take only %s, %n$s and %%.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    public List<Component> siblings() { return siblings; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(key, literal, fallback, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    @Override
    public String toString() { return getString(); }
}
