/*
 * Keeps a GPU point cloud in two vertex buffers and draws both as additive, camera-relative GL
 * points. Scan batches are pulled from a supplier by uploadPending and written into a fixed-size
 * ring that wraps and overwrites its oldest slots. uploadDynamic replaces a second, separate
 * buffer in full on each call. Both paths pack points through one shared native staging buffer
 * using the same 20-byte layout. ensureInit must succeed on the render thread before anything else
 * does work, and resetAnchor both rebases ring coordinates and bumps an id that makes older
 * batches be discarded.
 */
package com.brilevo.client.render;

import com.brilevo.BrilevoMod;
import com.brilevo.client.scan.PointBatch;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Owns the GPU side of the cloud: one ring VBO that only ever receives new
 * points, a dynamic VBO, a shader, and the camera-relative draw call. Ring
 * points are stored relative to an integer anchor so float precision survives
 * far from the world origin; resetting the anchor clears the ring.
 */
public final class PointCloudRenderer {

    /**
     * Bytes per point: 12 for the position, 4 for the extra float and 4 for the colour packed from
     * one int, matching the attribute offsets 0, 12 and 16 set in setupVao.
     */
    static final int STRIDE = 20; // 3 float pos, 1 float, 4 byte colour

    /**
     * Staging holds 65,536 points, or 1,310,720 bytes, so every upload is split into chunks no
     * larger than this.
     */
    private static final int STAGING_POINTS = 65536;

    /**
     * Cap on ring points copied per uploadPending call; whatever is left of a batch is kept in
     * carry for the next call.
     */
    private static final int MAX_UPLOAD_PER_FRAME = 300_000;

    private PointShader shader;
    private boolean failed;

    // Persistent accumulation ring
    private int ringVao;
    private int ringVbo;
    /**
     * Ring size in points, fixed until ensureInit is called with a different value.
     */
    private int capacity;
    /**
     * Next ring slot to write; it wraps to 0 at capacity, so the oldest points are overwritten
     * first.
     */
    private int writeIndex;
    /**
     * Count of valid ring slots, never above capacity; draw renders slots 0 to filled-1, which
     * after the first wrap is the whole ring.
     */
    private int filled;

    // Dynamic buffer: reuploaded in full on every uploadDynamic call
    private int dynVao;
    private int dynVbo;
    /**
     * Only ever grows, so a large dynamic upload keeps its storage size for later smaller ones.
     */
    private long dynCapacityBytes;
    private int dynCount;

    private ByteBuffer staging;

    private double anchorX;
    private double anchorY;
    private double anchorZ;
    /**
     * Batches carry the id they were made under, and uploadPending drops any batch whose id
     * differs from this one.
     */
    private int anchorId = 1;

    // Batch that didn't fit this frame's upload budget
    private PointBatch carry;
    /**
     * Only meaningful while carry is non-null: the index of the first point of carry not yet
     * uploaded.
     */
    private int carryOffset;

    public boolean isReady() {
        return shader != null && !failed;
    }

    public int anchorId() {
        return anchorId;
    }

    public double anchorX() {
        return anchorX;
    }

    public double anchorY() {
        return anchorY;
    }

    public double anchorZ() {
        return anchorZ;
    }

    /** Rebases the cloud around a new origin and forgets everything accumulated. */
    public void resetAnchor(double x, double y, double z) {
        // Flooring keeps the anchor on whole blocks; ring positions are stored relative to it and
        // draw subtracts the camera position in double precision.
        anchorX = Math.floor(x);
        anchorY = Math.floor(y);
        anchorZ = Math.floor(z);
        anchorId++;
        writeIndex = 0;
        // The old ring bytes are left in place, but with filled at 0 draw skips them and new
        // writes start again at slot 0.
        filled = 0;
        carry = null;
    }

    public boolean ensureInit(int wantedCapacity) {
        if (failed) {
            return false;
        }
        // Fast path: already set up with the requested size.
        if (shader != null && capacity == wantedCapacity) {
            return true;
        }
        try {
            // Throws when called off the render thread; the catch below then disables the renderer
            // for good.
            RenderSystem.assertOnRenderThread();
            // Shader, staging memory and the dynamic VAO are created once and survive later
            // capacity changes.
            if (shader == null) {
                shader = new PointShader();
                staging = MemoryUtil.memAlloc(STAGING_POINTS * STRIDE);
                dynVao = GL30.glGenVertexArrays();
                dynVbo = GL15.glGenBuffers();
                setupVao(dynVao, dynVbo, STAGING_POINTS * STRIDE, GL15.GL_STREAM_DRAW);
                dynCapacityBytes = (long) STAGING_POINTS * STRIDE;
            }
            // A new capacity discards the old ring and every point in it.
            if (ringVao != 0) {
                GL30.glDeleteVertexArrays(ringVao);
                GL15.glDeleteBuffers(ringVbo);
            }
            capacity = wantedCapacity;
            ringVao = GL30.glGenVertexArrays();
            ringVbo = GL15.glGenBuffers();
            setupVao(ringVao, ringVbo, (long) capacity * STRIDE, GL15.GL_DYNAMIC_DRAW);
            writeIndex = 0;
            filled = 0;
            restoreBindings();
            BrilevoMod.LOGGER.info("Brilevo point renderer ready ({} point ring buffer, {} MB VRAM)",
                    capacity, ((long) capacity * STRIDE) >> 20);
            return true;
        } catch (Throwable t) {
            // The flag is never cleared, so after one failure isReady stays false and ensureInit
            // keeps returning false.
            failed = true;
            BrilevoMod.LOGGER.error("Brilevo: failed to initialise point renderer", t);
            return false;
        }
    }

    private static void setupVao(int vao, int vbo, long sizeBytes, int usage) {
        // Allocates storage without data; the attribute pointers record the bound VBO in the VAO,
        // so unbinding both afterwards keeps the layout.
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, sizeBytes, usage);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, STRIDE, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 1, GL11.GL_FLOAT, false, STRIDE, 12L);
        GL20.glEnableVertexAttribArray(2);
        GL20.glVertexAttribPointer(2, 4, GL11.GL_UNSIGNED_BYTE, true, STRIDE, 16L);
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    private static void restoreBindings() {
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        BufferUploader.m_231208_(); // drop the uploader's cached buffer state
    }

    // ---------------------------------------------------------------------

    /** Copies pending scan batches into the ring (render thread only). */
    public void uploadPending(Supplier<PointBatch> source) {
        if (!isReady()) {
            return;
        }
        int budget = MAX_UPLOAD_PER_FRAME;
        boolean bound = false;
        // Each pass takes the carried batch first, then asks the source for a new one, until the
        // budget is spent or the source returns null.
        while (budget > 0) {
            PointBatch batch = carry;
            int from = carryOffset;
            if (batch == null) {
                batch = source.get();
                from = 0;
                if (batch == null) {
                    break;
                }
            }
            // A batch from before the last resetAnchor would sit at the wrong offset, so it is
            // dropped and the loop pulls another.
            if (batch.anchorId != anchorId) {
                carry = null;
                continue;
            }
            // The ring VBO is bound only once some data is actually written, and unbound after the
            // loop.
            if (!bound) {
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, ringVbo);
                bound = true;
            }
            // Example: a 500,000-point batch with the full budget uploads 300,000 points and
            // carries the rest, starting at offset 300,000.
            int n = Math.min(batch.count - from, budget);
            uploadRange(batch, from, n);
            budget -= n;
            from += n;
            if (from < batch.count) {
                carry = batch;
                carryOffset = from;
            } else {
                carry = null;
            }
        }
        if (bound) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
    }

    /**
     * Writes n points in chunks bounded by the room left before the ring's end and by the staging
     * size. Example: capacity 1000, writeIndex 900, n 250 gives one 100-point chunk into slots
     * 900-999, a wrap to 0, then 150 points into slots 0-149. Expects the ring VBO to be bound.
     */
    private void uploadRange(PointBatch batch, int from, int n) {
        int done = 0;
        while (done < n) {
            int space = capacity - writeIndex;
            int chunk = Math.min(Math.min(n - done, space), STAGING_POINTS);
            staging.clear();
            fill(staging, batch.data, batch.colors, from + done, chunk);
            staging.flip();
            GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, (long) writeIndex * STRIDE, staging);
            writeIndex += chunk;
            if (writeIndex >= capacity) {
                writeIndex = 0;
            }
            done += chunk;
            // Once the ring has wrapped, filled stays at capacity.
            filled = Math.min(capacity, filled + chunk);
        }
    }

    /**
     * data holds four floats per point and colors one int per point, both indexed by the same
     * point index i.
     */
    private static void fill(ByteBuffer buf, float[] data, int[] colors, int from, int n) {
        int end = from + n;
        for (int i = from; i < end; i++) {
            int d = i * 4;
            buf.putFloat(data[d]).putFloat(data[d + 1]).putFloat(data[d + 2]).putFloat(data[d + 3])
                    .putInt(colors[i]);
        }
    }

    /** Replaces the dynamic buffer contents (render thread only). */
    public void uploadDynamic(float[] data, int[] colors, int count) {
        // Zeroed first so a call that is not ready or has no points leaves nothing to draw.
        dynCount = 0;
        if (!isReady() || count <= 0) {
            return;
        }
        long bytes = (long) count * STRIDE;
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, dynVbo);
        // Example: with 1,310,720 bytes reserved, 100,000 points need 2,000,000, so storage
        // becomes max(2,000,000, 2,621,440) = 2,621,440 bytes.
        if (bytes > dynCapacityBytes) {
            dynCapacityBytes = Math.max(bytes, dynCapacityBytes * 2);
        }
        // The whole store is re-specified on each call before the chunks are written into it.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, dynCapacityBytes, GL15.GL_STREAM_DRAW);
        int done = 0;
        while (done < count) {
            int chunk = Math.min(count - done, STAGING_POINTS);
            staging.clear();
            fill(staging, data, colors, done, chunk);
            staging.flip();
            GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, (long) done * STRIDE, staging);
            done += chunk;
        }
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        dynCount = count;
    }

    // ---------------------------------------------------------------------

    public void draw(Matrix4f proj, Matrix4f view, double camX, double camY, double camZ, float now,
            float fadeSeconds, float pointSize, float glow) {
        if (!isReady() || (filled == 0 && dynCount == 0)) {
            return;
        }
        RenderSystem.assertOnRenderThread();

        int viewportH = Minecraft.m_91087_().m_91385_().f_83916_;
        // Pixels covered by one block at unit distance. Example: viewportH 1080 and m11 1.0 give
        // 540, and with pointSize 1 sizePx is 0.048 × 540 ≈ 25.9.
        float pxPerBlock = viewportH * proj.m11() * 0.5f;
        float sizePx = 0.048f * pointSize * pxPerBlock;

        GlStateManager._enableBlend();
        // Colour is added onto what is already drawn, while destination alpha is kept unchanged.
        GlStateManager._blendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE);
        // With depth tests and writes off, the points overlay everything and later points never
        // hide earlier ones.
        GlStateManager._disableDepthTest();
        GlStateManager._depthMask(false);
        GlStateManager._disableCull();
        GL11.glEnable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);

        GlStateManager._glUseProgram(shader.program);
        shader.setMatrices(proj, view);
        shader.setFrame(now, fadeSeconds, sizePx, glow);

        if (filled > 0) {
            shader.setFlashWhite(0.65f);
            // Ring points are anchor-relative, so the anchor-to-camera shift is worked out in
            // double and only the small result is narrowed to float.
            shader.setOffset((float) (anchorX - camX), (float) (anchorY - camY), (float) (anchorZ - camZ));
            GL30.glBindVertexArray(ringVao);
            GL11.glDrawArrays(GL11.GL_POINTS, 0, filled);
        }

        if (dynCount > 0) {
            // Dynamic points get no anchor shift and are drawn 1.25 times larger with a different
            // flash weight.
            shader.setOffset(0.0f, 0.0f, 0.0f);
            shader.setSize(sizePx * 1.25f);
            shader.setFlashWhite(0.2f);
            GL30.glBindVertexArray(dynVao);
            GL11.glDrawArrays(GL11.GL_POINTS, 0, dynCount);
        }

        GL30.glBindVertexArray(0);
        GL11.glDisable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);
        // Restores the game's shader when one is returned, otherwise unbinds the program, then
        // resets the blend, depth and cull state changed above.
        ShaderInstance gameShader = GameRenderer.m_172808_();
        if (gameShader != null) {
            gameShader.m_173362_();
        } else {
            GlStateManager._glUseProgram(0);
        }
        BufferUploader.m_231208_(); // drop the uploader's cached buffer state
        GlStateManager._depthMask(true);
        GlStateManager._enableDepthTest();
        GlStateManager._enableCull();
        RenderSystem.defaultBlendFunc();
        GlStateManager._disableBlend();
    }

    public int livePointSlots() {
        // Counts occupied ring slots, not distinct scan points.
        return filled;
    }
}
