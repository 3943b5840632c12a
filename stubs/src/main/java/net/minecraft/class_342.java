// Stand-in of the other version's names (the game host is not available here): a text field.
package net.minecraft;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** One line of text: a click focuses it, and what the player types then goes into it. */
public class class_342 extends AbstractWidget {
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 font, int x, int y, int w, int h, class_2561 message) { super(x, y, w, h, message); }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        m_93666_(Component.m_237113_(this.text));
    }

    public String method_1882() { return text; }
}
