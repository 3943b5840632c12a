// Stand-in of the other version's names (the game host is not available here): a text field.
package net.minecraft;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** One line of text: a click focuses it (class_437), and what the player types then goes in, up to the max length. */
public class class_342 extends AbstractWidget {
    private String text = "";
    private int maxLength = 32;
    boolean focused;

    public class_342(class_327 font, int x, int y, int w, int h, class_2561 message) { super(x, y, w, h, message); }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        m_93666_(Component.m_237113_(this.text));
    }

    public String method_1882() { return text; }

    void type(String chars) {
        if (focused) method_1852(text + chars);
    }

    void erase() {
        if (focused && !text.isEmpty()) method_1852(text.substring(0, text.length() - 1));
    }
}
