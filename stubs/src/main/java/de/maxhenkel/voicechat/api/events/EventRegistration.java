// Stand-in of Simple Voice Chat's plugin API (not available here): registers a plugin's event handlers.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {

    <T> void registerEvent(Class<T> eventClass, Consumer<T> handler);
}
