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
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryUtil;

/**
 * GPU point renderer with two data paths:
 *
 * <ol>
 *   <li>A <b>ring buffer</b> of world-space points. Batches are staged into a
 *       shared staging buffer and uploaded with glBufferSubData at their write
 *       offset. Points are stored relative to an integer <i>anchor</i>
 *       position; at draw time the shader is given {@code anchor - camera} as
 *       an offset. Batches from an older anchor are discarded.</li>
 *   <li>A <b>dynamic VBO</b> drawn with camera-relative coordinates for the
 *       entity echoes.</li>
 * </ol>
 */
public final class PointCloudRenderer {
    /**
     * Must match the attribute layout in setupVao: position at byte 0, birth time at 12, color at
     * 16.
     */
    static final int STRIDE = 20; // float x,y,z + float birth time + int color = 20 bytes

    /**
     * Staging holds 65,536 points, which is 1,310,720 bytes. Every upload is chunked to this size,
     * and the dynamic VBO starts at the same size.
     */
    private static final int STAGING_POINTS = 65_536;
    /**
     * Caps the points copied per uploadPending call, so a large scan spreads over several frames.
     */
    private static final int MAX_UPLOAD_PER_FRAME = 300_000;

    private PointShader shader;
    private boolean failed;

    // ring buffer
    private int ringVao;
    private int ringVbo;
    private int capacity;
    private int writeIndex;
    private int filled;

    // dynamic
    private int dynVao;
    private int dynVbo;
    private long dynCapacityBytes;
    private int dynCount;

    private ByteBuffer staging;

    private double anchorX, anchorY, anchorZ;
    private int anchorId = 1;

    // carry-over for batches split across frames' budgets
    private PointBatch carry;
    private int carryOffset;

    public PointCloudRenderer() {
    }

    public boolean isReady() {
        return shader != null && !failed;
    }

    /** Monotonic id of the current anchor; scans from older anchors must be discarded. */
    public int anchorId() {
        return anchorId;
    }

    /** Absolute world x/y/z of the anchor (floored). */
    public double anchorX() {
        return anchorX;
    }

    public double anchorY() {
        return anchorY;
    }

    public double anchorZ() {
        return anchorZ;
    }

    /**
     * Flooring keeps the anchor on whole blocks. Bumping the id makes queued and carried batches
     * from the old anchor stale. The ring's GPU contents remain, but filled = 0 hides them until
     * they are overwritten.
     */
    public void resetAnchor(double x, double y, double z) {
        this.anchorX = Math.floor(x);
        this.anchorY = Math.floor(y);
        this.anchorZ = Math.floor(z);
        anchorId++;
        writeIndex = 0;
        filled = 0;
        carry = null;
    }

    /** @return true if GL resources were (re)created and are usable. */
    public boolean ensureInit(int wantedCapacity) {
        // Failure is permanent: after one exception, init is never tried again.
        if (failed) return false;
        // Same capacity with an existing shader means nothing to rebuild. Any other capacity
        // recreates the ring and drops all of its points.
        if (shader != null && capacity == wantedCapacity) return true;
        try {
            RenderSystem.assertOnRenderThread();
            if (shader == null) {
                shader = new PointShader();
                // Off-heap staging buffer, allocated once together with the shader.
                staging = MemoryUtil.memAlloc(STAGING_POINTS * STRIDE);

                // dynamic VBO created up front; ring is (re)created on size change
                dynVao = GL30.glGenVertexArrays();
                dynVbo = GL15.glGenBuffers();
                setupVao(dynVao, dynVbo, STAGING_POINTS * STRIDE, GL15.GL_STREAM_DRAW);
                dynCapacityBytes = STAGING_POINTS * STRIDE;
            }
            // ring resize path
            if (ringVao != 0) {
                GL30.glDeleteVertexArrays(ringVao);
                GL15.glDeleteBuffers(ringVbo);
            }
            capacity = wantedCapacity;
            ringVao = GL30.glGenVertexArrays();
            ringVbo = GL15.glGenBuffers();
            // The long multiply avoids int overflow, since 200 million points × 20 bytes exceeds
            // Integer.MAX_VALUE.
            setupVao(ringVao, ringVbo, (long) capacity * STRIDE, GL15.GL_DYNAMIC_DRAW);
            writeIndex = 0;
            filled = 0;
            restoreBindings();
            BrilevoMod.LOGGER.info(
                    "Brilevo point renderer ready ({} point ring buffer, {} MB VRAM)",
                    capacity, ((long) capacity * STRIDE) >> 20);
            return true;
        } catch (Throwable t) {
            failed = true;
            BrilevoMod.LOGGER.error("Brilevo: failed to initialise point renderer", t);
            return false;
        }
    }

    /**
     * The VAO is bound first so the attribute pointers are recorded in it. Color is four
     * normalised unsigned bytes. Nothing is left bound afterwards.
     */
    private static void setupVao(int vao, int vbo, long bytes, int usage) {
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, bytes, usage);
        GL20.glEnableVertexAttribArray(PointShader.ATTR_POS);
        GL20.glVertexAttribPointer(PointShader.ATTR_POS, 3, GL11.GL_FLOAT, false, STRIDE, 0);
        GL20.glEnableVertexAttribArray(PointShader.ATTR_BIRTH);
        GL20.glVertexAttribPointer(PointShader.ATTR_BIRTH, 1, GL11.GL_FLOAT, false, STRIDE, 12);
        GL20.glEnableVertexAttribArray(PointShader.ATTR_COLOR);
        GL20.glVertexAttribPointer(PointShader.ATTR_COLOR, 4, GL11.GL_UNSIGNED_BYTE, true, STRIDE, 16);
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    private static void restoreBindings() {
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // reset BufferUploader's cached binding state
        BufferUploader.m_231208_();
    }

    /* ------------------------------------------------------------------ */
    /* Ring buffer fill                                                   */
    /* ------------------------------------------------------------------ */

    /**
     * Uploads up to {@link #MAX_UPLOAD_PER_FRAME} points from the queue. A batch
     * that doesn't fit the budget is carried over to the next call.
     */
    public void uploadPending(Supplier<PointBatch> source) {
        // Only the ring VBO is written. It is bound lazily, so an empty queue makes no GL calls.
        if (!isReady()) return;
        int budget = MAX_UPLOAD_PER_FRAME;
        boolean bound = false;
        while (budget > 0) {
            PointBatch batch = carry;
            int offset = carryOffset;
            if (batch == null) {
                batch = source.get();
                offset = 0;
                if (batch == null) break;
            }
            // Batches from an earlier anchor are dropped whole, including a half-uploaded carry.
            if (batch.anchorId != anchorId) {
                carry = null; // anchor moved on; discard stale batch
                continue;
            }
            if (!bound) {
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, ringVbo);
                bound = true;
            }
            // With a budget of 300,000, a 500,000-point batch uploads 300,000 now and carries
            // offset 300,000 into the next call.
            int n = Math.min(batch.count - offset, budget);
            uploadRange(batch, offset, n);
            budget -= n;
            offset += n;
            if (offset < batch.count) {
                carry = batch;
                carryOffset = offset;
            } else {
                carry = null;
            }
        }
        if (bound) GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    /**
     * The caller must have the ring VBO bound. The cursor wraps to 0 at capacity, overwriting the
     * oldest points, and filled saturates at capacity. With capacity 100, writeIndex 90 and n 25,
     * the copies are 10 then 15, leaving writeIndex at 15.
     */
    private void uploadRange(PointBatch batch, int from, int n) {
        int done = 0;
        while (done < n) {
            // contiguous run that fits both the ring's end and the staging buffer
            int space = capacity - writeIndex;
            int chunk = Math.min(Math.min(n - done, space), STAGING_POINTS);
            staging.clear();
            fill(staging, batch.data, batch.colors, from + done, chunk);
            staging.flip();
            GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, (long) writeIndex * STRIDE, staging);
            done += chunk;
            writeIndex += chunk;
            if (writeIndex >= capacity) writeIndex = 0;
            filled = Math.min(capacity, filled + chunk);
        }
    }

    /**
     * Writes 20 bytes per point in the STRIDE layout. n must fit the buffer's remaining space.
     */
    private static void fill(ByteBuffer buf, float[] data, int[] colors, int from, int n) {
        for (int i = from, end = from + n; i < end; i++) {
            int idx = i * 4;
            buf.putFloat(data[idx]).putFloat(data[idx + 1]).putFloat(data[idx + 2])
                    .putFloat(data[idx + 3]).putInt(colors[i]);
        }
    }

    /* ------------------------------------------------------------------ */
    /* Dynamic (entity) points — camera-relative                           */
    /* ------------------------------------------------------------------ */

    public void uploadDynamic(float[] data, int[] colors, int count) {
        // Cleared first so an early return, or a count of 0, leaves no stale entity points to
        // draw.
        dynCount = 0;
        if (!isReady() || count <= 0) return;
        long bytes = (long) count * STRIDE;
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, dynVbo);
        // Grows by at least doubling. Both branches reallocate the storage, so the rewrite need
        // not wait on the previous draw.
        if (bytes > dynCapacityBytes) {
            dynCapacityBytes = Math.max(bytes, dynCapacityBytes * 2);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, dynCapacityBytes, GL15.GL_STREAM_DRAW);
        } else {
            // orphan the buffer before rewriting it
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, dynCapacityBytes, GL15.GL_STREAM_DRAW);
        }
        // Upload through the staging buffer in STAGING_POINTS-sized chunks.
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

    /* ------------------------------------------------------------------ */
    /* Draw                                                               */
    /* ------------------------------------------------------------------ */

    /**
     * Draws the ring buffer offset by {@code anchor - cam} and the dynamic list at
     * camera-relative coords.
     *
     * @param entitiesCamouflaged entity points drawn at the same size and flash as
     *     the world points
     * @param occludeEntities     depth-test entity points, biased toward the camera
     */
    public void draw(Matrix4f proj, Matrix4f view, double camX, double camY, double camZ, float now,
                     float fadeSeconds, float pointSize, float glow,
                     boolean entitiesCamouflaged, boolean occludeEntities) {
        if (!isReady() || (filled == 0 && dynCount == 0)) return;
        RenderSystem.assertOnRenderThread();
        int viewportH = Minecraft.m_91087_().m_91385_().f_83916_;

        // Point size in pixels derived from the viewport height and projection scale.
        float pxPerBlock = viewportH * proj.m11() * 0.5f;
        // With a viewport height of 1080 and m11 of 1.5, pxPerBlock is 810, so pointSize 1 gives
        // about 39 px.
        float sizePx = 0.048f * pointSize * pxPerBlock;

        GlStateManager._enableBlend();
        // additive color; destination alpha left unchanged
        GlStateManager._blendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE);
        // Ring points draw over everything without writing depth. Entity points get depth testing
        // only when occludeEntities is set.
        GlStateManager._disableDepthTest();
        GlStateManager._depthMask(false);
        GlStateManager._disableCull();
        GL11.glEnable(GL32.GL_PROGRAM_POINT_SIZE);

        GlStateManager._glUseProgram(shader.program);
        shader.setMatrices(proj, view);
        shader.setFrame(now, fadeSeconds, sizePx, glow);
        shader.setDepthBias(0f);

        if (filled > 0) {
            shader.setFlashWhite(0.65f);
            // The offset is computed in double before the float cast, so large world coordinates
            // keep their precision. Ring points are stored relative to the anchor.
            shader.setOffset((float) (anchorX - camX), (float) (anchorY - camY), (float) (anchorZ - camZ));
            GL30.glBindVertexArray(ringVao);
            GL11.glDrawArrays(GL11.GL_POINTS, 0, filled);
        }
        if (dynCount > 0) {
            shader.setOffset(0f, 0f, 0f); // dynamic list is camera-relative already
            if (entitiesCamouflaged) {
                shader.setSize(sizePx); // equal to the terrain dots it hides among
                shader.setFlashWhite(0.65f);
            } else {
                shader.setSize(sizePx * 1.25f);
                shader.setFlashWhite(0.2f);
            }
            if (occludeEntities) {
                // depth-test entity points against the scene
                GlStateManager._enableDepthTest();
                GlStateManager._depthFunc(GL11.GL_LEQUAL);
                shader.setDepthBias(0.25f); // bias toward the camera
            }
            GL30.glBindVertexArray(dynVao);
            GL11.glDrawArrays(GL11.GL_POINTS, 0, dynCount);
            // Depth testing is switched off again whether or not it was enabled above.
            GlStateManager._disableDepthTest();
        }

        GL30.glBindVertexArray(0);
        GL11.glDisable(GL32.GL_PROGRAM_POINT_SIZE);
        // Hand the GL program back to a vanilla shader instance.
        ShaderInstance gameShader = GameRenderer.m_172808_();
        if (gameShader != null) gameShader.m_173362_();
        else GlStateManager._glUseProgram(0);
        BufferUploader.m_231208_(); // reset the binder's cached state
        // Sets fixed defaults rather than restoring whatever state was present on entry.
        GlStateManager._depthMask(true);
        GlStateManager._enableDepthTest();
        GlStateManager._enableCull();
        RenderSystem.defaultBlendFunc();
        GlStateManager._disableBlend();
    }

    /**
     * Number of ring slots that hold points, at most capacity.
     */
    public int livePointSlots() {
        return filled;
    }
}
