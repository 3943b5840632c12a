// Stand-in of the other version's names (the game host is not available here): Screen, over the host's Screen.
package net.minecraft;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 extends Screen {
    protected int field_22789;
    protected int field_22790;
    protected final class_327 field_22793 = new class_327();
    protected final class_2561 field_22785;
    protected class_310 field_22787;

    protected class_437(class_2561 title) {
        super(title);
        this.field_22785 = title;
    }

    @Override
    protected final void m_7856_() {
        field_22789 = f_96543_;
        field_22790 = f_96544_;
        field_22787 = new class_310(f_96541_);
        method_25426();
    }

    protected void method_25426() {}

    @Override
    public final void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { method_25394(new class_332(g), mouseX, mouseY, partialTick); }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { super.m_88315_(context.graphics, mouseX, mouseY, delta); }

    @Override
    public final void m_7379_() { method_25419(); }

    public void method_25419() { field_22787.method_1507(null); }

    protected <T extends GuiEventListener> T method_37063(T widget) { return m_142416_(widget); }

    /** Lays the screen out anew (without the screen-init event, as the game does). */
    protected void method_41843() {
        m_6702_().clear();
        m_7856_();
    }

    /** A click gives the focus to the text field under it and takes it from the others. */
    @Override
    public boolean mouseClicked(double x, double y, int button) {
        for (GuiEventListener c : m_6702_()) if (c instanceof class_342 f) f.focused = f.isMouseOver(x, y);
        return super.mouseClicked(x, y, button);
    }

    /** Backspace erases the focused text field's last character; other keys as on any screen. */
    @Override
    public boolean keyPressed(int key) {
        if (key != GLFW.GLFW_KEY_BACKSPACE) return super.keyPressed(key);
        for (GuiEventListener c : m_6702_()) if (c instanceof class_342 f) f.erase();
        return true;
    }

    /** The player's typed characters, into the focused text field. */
    public void type(String chars) {
        for (GuiEventListener c : m_6702_()) if (c instanceof class_342 f) f.type(chars);
    }
}
