/*
 * Samples points from the surfaces of whatever a model render emits, for use in place of drawn
 * pixels. The caller calls begin with a sink, density, cap and seed, passes this object as the
 * buffer source to a render, and then reads the counters. Each RenderType gets one consumer per
 * session: types matched by name are skipped, and QUADS and TRIANGLES types get a consumer that
 * gathers corners and hands each finished primitive to emitPrim. emitPrim culls back faces, works
 * out the area and a count derived from the seed, scatters that many points across the primitive
 * and calls the sink for each, stopping at the cap. The same seed and the same primitive order
 * give the same points.
 */
package com.brilevo.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * A {@link MultiBufferSource} that turns whatever a model render draws into
 * surface points instead of pixels. The sampler works at primitive level: it
 * collects a quad's or triangle's corners and scatters points evenly across
 * its area.
 */
final class ModelPointSampler implements MultiBufferSource {

    /**
     * Receives every sampled point in the incoming vertex space; edge runs from 0 on the primitive
     * border to 0.5 at its middle (1/3 for a triangle), and hash is the point's own hash value.
     */
    interface Sink {
        void point(float x, float y, float z, float edge, int hash);
    }

    /**
     * Identity keys: each RenderType instance gets its own consumer for the current session.
     */
    private final Map<RenderType, VertexConsumer> consumers = new IdentityHashMap<>();

    private Sink sink;
    private float density;         // points per square block
    private int maxPoints;
    private int emitted;
    /**
     * Counts every finished primitive, including culled ones and ones after the cap, and feeds the
     * per-primitive hashes.
     */
    private int primIndex;
    private int seed;

    /**
     * Clearing consumers throws away half-collected corners from an earlier render.
     */
    void begin(Sink sink, float density, int maxPoints, int seed) {
        this.sink = sink;
        this.density = density;
        this.maxPoints = maxPoints;
        this.emitted = 0;
        this.primIndex = 0;
        this.seed = seed;
        this.consumers.clear();
    }

    int emitted() {
        return emitted;
    }

    int primitives() {
        return primIndex;
    }

    String seenTypes() {
        return consumers.keySet().toString();
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        VertexConsumer existing = consumers.get(type);
        if (existing != null) {
            return existing;
        }
        VertexConsumer created = createFor(type);
        consumers.put(type, created);
        return created;
    }

    /**
     * Shared by all instances and emptied whenever it grows past 4096 entries before the next
     * insert.
     */
    private static final Map<RenderType, Boolean> SKIP_CACHE = new IdentityHashMap<>();

    private static boolean skip(RenderType type) {
        // The name sits between '[' and ':' in the RenderType's string form;
        // judge the effect by that name, falling back to the whole string.
        Boolean cached = SKIP_CACHE.get(type);
        if (cached != null) {
            return cached;
        }
        String s = type.toString();
        int open = s.indexOf('[');
        int colon = s.indexOf(':');
        // Example: for a string like "x[entity_shadow:..." the name is "entity_shadow", which
        // contains "shadow" and is skipped; with no '[' before a ':' the whole string is tested.
        String name = (open >= 0 && colon > open) ? s.substring(open + 1, colon) : s;
        boolean skip = name.contains("shadow")            // drop shadow
                || name.contains("glint")                 // enchanted item glint
                || name.startsWith("text")                // name tags, labels
                || name.startsWith("line")                // debug lines
                || name.contains("leash")
                || name.contains("lightning")
                || name.contains("beacon")
                || name.contains("crumbling")
                || name.contains("water_mask");
        if (SKIP_CACHE.size() > 4096) {
            SKIP_CACHE.clear();
        }
        SKIP_CACHE.put(type, skip);
        return skip;
    }

    private VertexConsumer createFor(RenderType type) {
        if (skip(type)) {
            return NOOP;
        }
        // Modes other than QUADS and TRIANGLES produce no points.
        VertexFormat.Mode mode = type.m_173186_();
        if (mode == VertexFormat.Mode.QUADS) {
            return new PrimConsumer(4);
        }
        if (mode == VertexFormat.Mode.TRIANGLES) {
            return new PrimConsumer(3);
        }
        return NOOP;
    }

    // ---------------------------------------------------------------------

    /** Collects one primitive's corner positions plus the normal, then scatters. */
    private final class PrimConsumer implements VertexConsumer {
        private final int verts;
        /**
         * Room for up to four corners of three floats each.
         */
        private final float[] pos = new float[12];
        private int count;
        private float nx;
        private float ny;
        private float nz;
        private double x;
        private double y;
        private double z;

        PrimConsumer(int verts) {
            this.verts = verts;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Only stored here; the position becomes a corner when m_5752_ calls push.
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            // The normal persists across vertices, so emitPrim uses the last one set before the
            // primitive's final corner.
            this.nx = x;
            this.ny = y;
            this.nz = z;
            return this;
        }

        @Override
        public void m_5752_() {
            push((float) x, (float) y, (float) z);
        }

        // Full vertex carries its own normal
        @Override
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                int overlay, int light, float nx, float ny, float nz) {
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
            push(x, y, z);
        }

        private void push(float x, float y, float z) {
            int base = count * 3;
            pos[base] = x;
            pos[base + 1] = y;
            pos[base + 2] = z;
            count++;
            // The counter resets before emitPrim, so the next vertex starts a new primitive.
            if (count == verts) {
                count = 0;
                emitPrim(pos, verts, nx, ny, nz);
            }
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
        }

        @Override
        public void m_141991_() {
        }
    }

    private static final VertexConsumer NOOP = new NoopConsumer();

    private static final class NoopConsumer implements VertexConsumer {
        public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_7122_(int u, int v) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override
        public void m_5752_() { }
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) { }
        public void m_7404_(int r, int g, int b, int a) { }
        public void m_141991_() { }
    }

    // ---------------------------------------------------------------------

    private static int hash(int b, int i) {
        // Mixes two ints with multiply and xor-shift steps; int overflow wraps, so any input is
        // valid.
        int h = b * 0x9E3779B1 + i * 0x85EBCA77;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        h *= 0x297A2D39;
        h ^= h >>> 15;
        return h;
    }

    private static float unit(int hash) {
        // Keeps the top 24 bits and scales to [0, 1). Example: hash -1 gives 16,777,215 /
        // 16,777,216 ≈ 0.99999994.
        return (hash >>> 8) * (1.0f / (1 << 24));
    }

    private void emitPrim(float[] p, int verts, float nx, float ny, float nz) {
        // Taken before the cap check so each primitive keeps the same number whether or not points
        // were emitted.
        int thisPrim = primIndex++;
        if (emitted >= maxPoints) {
            return;
        }
        float ax = p[0];
        float ay = p[1];
        float az = p[2];
        float ux = p[3] - ax;
        float uy = p[4] - ay;
        float uz = p[5] - az;
        float vx;
        float vy;
        float vz;
        // A quad is spanned by corners 0, 1 and 3 as a parallelogram; corner 2 is not read. A
        // triangle uses corners 0, 1 and 2.
        if (verts == 4) {
            vx = p[9] - ax;
            vy = p[10] - ay;
            vz = p[11] - az;
        } else {
            vx = p[6] - ax;
            vy = p[7] - ay;
            vz = p[8] - az;
        }
        // Back-face cull via the primitive normal (when the model provides one),
        // tested against the direction from the primitive's centre to the origin
        float pcx = ax + (ux + vx) * 0.5f;
        // a + (u + v) / 2 is the quad's centre; for a triangle it is the midpoint of the edge
        // opposite corner a.
        float pcy = ay + (uy + vy) * 0.5f;
        float pcz = az + (uz + vz) * 0.5f;
        // Culling applies only when the normal's length exceeds 0.1; a zero normal turns it off.
        if ((nx * nx + ny * ny + nz * nz) > 0.01f) {
            float toCam = nx * -pcx + ny * -pcy + nz * -pcz;
            if (toCam < -0.05f) {
                return;
            }
        }
        // Cross product length gives the area
        float cx = uy * vz - uz * vy;
        float cy = uz * vx - ux * vz;
        float cz = ux * vy - uy * vx;
        // |u × v| is the parallelogram area. Example: a 1×1 quad gives 1, and a right triangle
        // with unit legs gives 0.5 after halving.
        float area = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
        if (verts == 3) {
            area *= 0.5f;
        }

        // Fractional expected count keeps small parts from rounding to zero
        float expected = area * density;
        // Example: expected 2.3 gives n 2, plus one more when the hash draw is below 0.3, so the
        // average stays 2.3.
        int n = (int) expected;
        if (unit(hash(seed, thisPrim * 7919)) < (expected - n)) {
            n++;
        }
        // The cap can stop a primitive part-way through.
        for (int i = 0; i < n && emitted < maxPoints; i++) {
            // Different seed offsets and odd/even indices keep s and t independent of each other.
            int h1 = hash(seed + thisPrim, i * 2 + 1);
            int h2 = hash(seed - thisPrim, i * 2 + 2);
            float s = unit(h1);
            float t = unit(h2);
            // Reflecting the pair maps points outside the triangle back inside and keeps the
            // spread uniform. Example: s 0.8, t 0.5 become 0.2, 0.5.
            if (verts == 3 && (s + t) > 1.0f) {
                s = 1.0f - s;
                t = 1.0f - t;
            }
            float px = ax + ux * s + vx * t;
            float py = ay + uy * s + vy * t;
            float pz = az + uz * s + vz * t;
            // Distance to the nearest edge in primitive parameter space; a triangle's third edge
            // is where s + t = 1.
            float edge = verts == 3 ? Math.min(Math.min(s, t), 1.0f - s - t)
                    : Math.min(Math.min(s, 1.0f - s), Math.min(t, 1.0f - t));
            // Example for a triangle with s 0.2, t 0.5: edge = min(0.2, 0.5, 0.3) = 0.2.
            sink.point(px, py, pz, edge, h1);
            emitted++;
        }
    }
}
