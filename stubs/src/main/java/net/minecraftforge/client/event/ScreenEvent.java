// Stand-in (the game host is not available here).
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static class Init extends ScreenEvent {
        public Init(Screen screen) { super(screen); }

        /**
         * Holds only the screen; Forge's Init also lets listeners add and remove widgets.
         */
        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }
}
