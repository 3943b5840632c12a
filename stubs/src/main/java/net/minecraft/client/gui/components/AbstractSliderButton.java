// Stand-in (the game host is not available here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    /** The handle sits 4 pixels in from each end. */
    private void setValueFromMouse(double mouseX) {
        double v = Math.max(0, Math.min(1, (mouseX - (x + 4)) / (width - 8)));
        if (v != f_93577_) {
            f_93577_ = v;
            m_5697_();
        }
        m_5695_();
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override
    public void m_7979_(double mouseX, double mouseY, int button, double dx, double dy) { setValueFromMouse(mouseX); }

    @Override
    public void render(GuiGraphics g, Font font) {
        super.render(g, font);
        int hx = x + (int) (f_93577_ * (width - 8));
        // The handle is a flat grey rectangle, eight wide, where the game draws a texture.
        g.m_280509_(hx, y, hx + 8, y + height, 0xFFC0C0C0);
    }
}
