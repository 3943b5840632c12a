// Stand-in (the game host is not available here).
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** What a side reports for a channel it does not have. */
    public static final String ABSENT = "ABSENT";

    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        SimpleChannel c = new SimpleChannel(name, version.get(), clientAccepted, serverAccepted);
        CHANNELS.put(name, c);
        return c;
    }

    public static Predicate<String> acceptMissingOr(String version) { return v -> ABSENT.equals(v) || version.equals(v); }

    /** The channels of this game, with their versions, as a side announces them when it connects. */
    public static Map<ResourceLocation, SimpleChannel> channels() { return CHANNELS; }
}
