// Stand-in of the other version's names (the game host is not available here): the render layers it makes.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_12249 {
    private class_12249() {}

    /** A layer of position-colour quads, without texture, drawn with blending. */
    public static class_1921 method_76023() { return new class_1921("debug_quads", VertexFormat.Mode.QUADS); }
}
