// Stand-in (the game host is not available here).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Draws in GUI coordinates (scaled pixels, y down). Rectangles are real GL quads; text is not
 * rasterised but kept, with its place and the colour of each of its parts, for the screen printout.
 */
public class GuiGraphics {
    /** A drawn text: its place, and its parts in their colours. */
    public record Text(int x, int y, List<Run> runs) {}

    public record Run(String text, int rgb) {}

    private final Matrix4f projection;
    private final BufferBuilder quads = new BufferBuilder();
    public final List<Text> texts = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        projection = new Matrix4f().setOrtho(0, guiWidth, guiHeight, 0, -1000, 1000);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        float a = (argb >>> 24) / 255f, r = (argb >> 16 & 255) / 255f, g = (argb >> 8 & 255) / 255f, b = (argb & 255) / 255f;
        int[][] corners = {{x1, y1}, {x1, y2}, {x2, y2}, {x1, y1}, {x2, y2}, {x2, y1}};
        for (int[] c : corners) {
            quads.m_5483_(c[0], c[1], 0);
            quads.m_85950_(r, g, b, a);
            quads.m_5752_();
        }
        flush();
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int rgb) {
        String s = text.getString();
        List<Run> runs = new ArrayList<>();
        addRuns(text, rgb & 0xFFFFFF, runs);
        texts.add(new Text(centerX - font.width(s) / 2, y, runs));
    }

    /** A part is drawn in its own style's colour, else in its parent's; neighbours of one colour merge. */
    private static void addRuns(Component c, int rgb, List<Run> runs) {
        int own = c.getStyle().color() >= 0 ? c.getStyle().color() : rgb;
        String text = c instanceof MutableComponent m ? m.ownText() : c.getString();
        Run last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
        if (last != null && last.rgb() == own) runs.set(runs.size() - 1, new Run(last.text() + text, own));
        else if (!text.isEmpty()) runs.add(new Run(text, own));
        if (c instanceof MutableComponent m) for (Component s : m.siblings()) addRuns(s, own, runs);
    }

    private void flush() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        quads.draw(GL11.GL_TRIANGLES, projection, new Matrix4f());
    }
}
