// Stand-in (the game host is not available here).
package com.mojang.authlib;

import java.util.UUID;

/** A player's name and UUID (offline: the UUID is derived from the name). */
public record GameProfile(UUID id, String name) {
    public static GameProfile offline(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
    }
}
