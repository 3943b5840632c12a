// Stand-in of the other version's names (the game host is not available here): a render layer.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public class class_1921 extends RenderType {
    public class_1921(String name, VertexFormat.Mode mode) { super(name, mode); }
}
