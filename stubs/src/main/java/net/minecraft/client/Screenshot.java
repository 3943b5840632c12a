// Stand-in (the game host is not available here).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

public class Screenshot {
    /** Reads the framebuffer back and writes it as a PNG under gameDir/screenshots. */
    public static void m_92295_(File gameDir, String name, RenderTarget target, Consumer<Component> messages) {
        int w = target.f_83915_, h = target.f_83916_;
        ByteBuffer px = MemoryUtil.memAlloc(w * h * 4);
        GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = ((h - 1 - y) * w + x) * 4;
                img.setRGB(x, y, (px.get(i) & 255) << 16 | (px.get(i + 1) & 255) << 8 | (px.get(i + 2) & 255));
            }
        }
        MemoryUtil.memFree(px);
        File file = new File(new File(gameDir, "screenshots"), name);
        // Saving runs on the calling thread with a plain message; the game saves on a worker
        // thread and its message links the file.
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(img, "png", file);
            messages.accept(Component.m_237113_("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messages.accept(Component.m_237113_("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
