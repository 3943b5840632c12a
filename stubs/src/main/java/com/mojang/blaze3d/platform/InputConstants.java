// Stand-in (the game host is not available here).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public record Key(Type type, int value) {}

    public static final Key f_84822_ = new Key(Type.KEYSYM, -1);

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int code) { return new Key(this, code); }
    }
}
