// Stand-in (the game host is not available here).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.ForgeBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    /**
     * Every mod shares it, unlike Forge's per-mod contexts.
     */
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    private final IEventBus modEventBus = new ForgeBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modEventBus; }
}
