// Stand-in of the other version's names (the game host is not available here).
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
