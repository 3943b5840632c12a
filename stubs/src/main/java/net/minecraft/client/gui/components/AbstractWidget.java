// Stand-in (the game host is not available here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected int x, y, width, height;
    private Component message;
    public boolean f_93623_ = true;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public int m_5711_() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void m_93666_(Component message) { this.message = message; }

    public Tooltip getTooltip() { return tooltip; }

    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    public void m_5716_(double mouseX, double mouseY) {}

    public void m_7691_(double mouseX, double mouseY) {}

    public void m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {}

    /**
     * The game's widget also requires being active and visible here; this tests the box alone, so
     * an inactive widget still counts as under the mouse.
     */
    @Override
    public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // No click sound plays here, unlike the game's widget.
        if (!f_93623_ || button != 0 || !isMouseOver(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button != 0) return false;
        m_7691_(mx, my);
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!f_93623_ || button != 0) return false;
        m_7979_(mx, my, button, dx, dy);
        return true;
    }

    /** A box, and the label (white, grey when inactive, its styled parts in their colours) kept for the printout. */
    public void render(GuiGraphics g, Font font) {
        g.m_280509_(x, y, x + width, y + height, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, f_93623_ ? 0xFF3F3F3F : 0xFF1F1F1F);
        g.m_280653_(font, message, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
