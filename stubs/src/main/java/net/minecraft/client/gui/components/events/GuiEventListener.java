// Stand-in (the game host is not available here).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    boolean mouseClicked(double x, double y, int button);

    boolean mouseReleased(double x, double y, int button);

    boolean mouseDragged(double x, double y, int button, double dx, double dy);

    boolean isMouseOver(double x, double y);
}
