// Stand-in of the other version's names (the game host is not available here): a slider, over the host's slider.
package net.minecraft;

import net.minecraft.client.gui.components.AbstractSliderButton;

public abstract class class_357 extends AbstractSliderButton {
    protected double field_22753;

    protected class_357(int x, int y, int w, int h, class_2561 message, double value) {
        super(x, y, w, h, message, value);
        field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    public void method_25355(class_2561 message) { m_93666_(message); }

    @Override
    protected final void m_5695_() {
        field_22753 = f_93577_;
        method_25346();
    }

    @Override
    protected final void m_5697_() {
        field_22753 = f_93577_;
        method_25344();
    }
}
