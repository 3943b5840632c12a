// Stand-in (the game host is not available here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Only a name and a draw mode are kept here; the game's render types also carry a vertex format, a
 * buffer size and the render state they set up and clear.
 */
public class RenderType {
    private static final RenderType LINES = new RenderType("lines", VertexFormat.Mode.LINES);

    private final String name;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat.Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    public static RenderType m_110504_() { return LINES; }

    public VertexFormat.Mode m_173186_() { return mode; }

    @Override
    public String toString() { return "RenderType[" + name + ":" + mode + "]"; }
}
