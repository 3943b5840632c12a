// Stand-in of Forge's listener priorities (the game host is not available here).
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
