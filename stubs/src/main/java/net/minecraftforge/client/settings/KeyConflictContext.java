// Stand-in (the game host is not available here).
package net.minecraftforge.client.settings;

public enum KeyConflictContext { IN_GAME }
