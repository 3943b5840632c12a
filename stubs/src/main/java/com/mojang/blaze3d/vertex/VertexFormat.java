// Stand-in (the game host is not available here).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, TRIANGLES, QUADS }
}
