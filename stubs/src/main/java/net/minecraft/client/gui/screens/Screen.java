// Stand-in (the game host is not available here).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    protected Minecraft f_96541_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Lays the screen out anew for this size, then tells the event bus. */
    public final void init(Minecraft mc, int width, int height) {
        f_96541_ = mc;
        f_96547_ = mc.font;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void m_7856_() {}

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener c : children) if (c instanceof AbstractWidget w) w.render(g, f_96547_);
    }

    /**
     * One flat fill whether or not a world is loaded; the game shades a gradient over a world and
     * a tiled texture without one.
     */
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_7861_() {}

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    public boolean mouseClicked(double x, double y, int button) {
        for (GuiEventListener c : children) {
            if (c.mouseClicked(x, y, button)) {
                dragging = c;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        return dragging != null && dragging.mouseDragged(x, y, button, dx, dy);
    }

    public boolean mouseReleased(double x, double y, int button) {
        GuiEventListener d = dragging;
        dragging = null;
        return d != null && d.mouseReleased(x, y, button);
    }

    /** Esc closes the screen. */
    public boolean keyPressed(int key) {
        // Esc always closes here; the game first asks the screen whether Esc may close it.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return false;
    }
}
