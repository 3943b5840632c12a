// Stand-in (the game host is not available here).
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** "Caption: value"; a click moves to the next value and reports it. */
public class CycleButton<T> extends AbstractWidget {
    public interface OnValueChange<T> { void onValueChange(CycleButton<T> button, T value); }

    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onChange;
    private int index;

    CycleButton(int x, int y, int w, int h, Component caption, List<T> values, int index,
                Function<T, Component> toText, OnValueChange<T> onChange) {
        super(x, y, w, h, Component.m_237119_());
        this.caption = caption;
        this.values = values;
        this.index = index;
        this.toText = toText;
        this.onChange = onChange;
        m_93666_(label());
    }

    /**
     * The game makes this one translatable caption-and-value text; here the caption is copied and
     * ": " and the value are appended.
     */
    private Component label() { return caption.m_6881_().m_130946_(": ").m_7220_(toText.apply(getValue())); }

    public T getValue() { return values.get(index); }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // Always steps forward; the game's button steps back when Shift is held.
        index = (index + 1) % values.size();
        m_93666_(label());
        onChange.onValueChange(this, getValue());
    }

    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<Boolean>(b -> Component.m_237115_(b ? "options.on" : "options.off"))
                .m_168961_(true, false).m_168948_(initial);
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> toText) { return new Builder<>(toText); }

    public static final class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values = List.of();
        private T initial;

        Builder(Function<T, Component> toText) { this.toText = toText; }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int w, int h, Component caption, OnValueChange<T> onChange) {
            int i = Math.max(0, values.indexOf(initial));
            return new CycleButton<>(x, y, w, h, caption, values, i, toText, onChange);
        }
    }
}
