// Stand-in (the game host is not available here).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.ForgeBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new ForgeBus();
}
