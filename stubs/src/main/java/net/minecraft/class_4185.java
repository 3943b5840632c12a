// Stand-in of the other version's names (the game host is not available here): a button.
package net.minecraft;

import net.minecraft.client.gui.components.AbstractWidget;

public class class_4185 extends AbstractWidget {
    public interface PressAction { void onPress(class_4185 button); }

    private final PressAction onPress;

    class_4185(int x, int y, int w, int h, class_2561 message, PressAction onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, PressAction onPress) { return new Builder(message, onPress); }

    @Override
    public void m_5716_(double mouseX, double mouseY) { onPress.onPress(this); }

    /**
     * The game's button builder also sets a tooltip and narration; this stub's builder takes only
     * position and size.
     */
    public static final class Builder {
        private final class_2561 message;
        private final PressAction onPress;
        private int x, y, w = 150, h = 20;

        Builder(class_2561 message, PressAction onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, w, h, message, onPress); }
    }
}
