/*
 * Builds the GPU program that draws the fading echo point cloud and uploads its per-frame
 * settings. The constructor compiles both GLSL sources, binds the three attribute indices, links
 * the program, then caches every uniform location. The setters write those locations with
 * glUniform, which targets whichever program is current, so the program must be in use before any
 * setter runs. The constructor needs a current GL context, and after delete the handle and its
 * locations are dead.
 */
package com.brilevo.client.render;

import com.brilevo.BrilevoMod;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

/**
 * Shader program for the echo point cloud. Each point has a position, a birth time and an RGBA
 * colour. The vertex shader computes the age and fade itself: points whose birth time lies in the
 * future, or which have fully faded, are pushed outside the clip volume.
 */
final class PointShader {

    /** Attribute location: must match glBindAttribLocation before linking. */
    static final int ATTR_POS = 0;
    /**
     * Vertex buffers must feed birth time at this index and colour at ATTR_COLOR, because these
     * values are bound to the names before linking.
     */
    static final int ATTR_BIRTH = 1;
    static final int ATTR_COLOR = 2;

    /**
     * Here is a worked example with uFade 2 and age 1: t is 0.5, and the ease gives 0.5*0.5*(3-1)
     * = 0.5. The flash is 1 at age 0 but only about 0.011 at age 1. With uSizePx 20 and a point 10
     * blocks away, size is 2, so energy is 1. At 40 blocks size is 0.5, so the point is drawn at
     * 1.7 px with energy clamped up to 0.3.
     */
    private static final String VERTEX = "#version 150\n"
            + "in vec3 aPos;\n"
            + "in float aBirth;\n"
            + "in vec4 aColor;\n"
            + "\n"
            + "uniform mat4 uProj;\n"
            + "uniform mat4 uView;\n"
            + "uniform vec3 uOffset;\n"
            + "uniform float uTime;\n"
            + "uniform float uFade;\n"
            + "uniform float uSizePx;\n"
            + "uniform float uGlow;\n"
            + "uniform float uFlashWhite;\n"
            + "uniform float uDepthBias;\n"
            + "\n"
            + "out vec4 vColor;\n"
            + "out float vSoft;\n"
            + "\n"
            + "void main() {\n"
            + "    float age = uTime - aBirth;\n"
            + "    if (age < 0.0 || age > uFade || aColor.a <= 0.0) {\n"
            + "        // Not reached by the wave yet, or fully faded: push outside the clip volume.\n"
            + "        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);\n"
            + "        gl_PointSize = 1.0;\n"
            + "        vColor = vec4(0.0);\n"
            + "        vSoft = 0.0;\n"
            + "        return;\n"
            + "    }\n"
            + "    vec4 viewPos = uView * vec4(aPos + uOffset, 1.0);\n"
            + "    // Pull points slightly towards the camera (view space, so the same at any distance): creatures\n"
            + "    // standing on or against blocks are not swallowed by the terrain depth used for occlusion.\n"
            + "    if (uDepthBias > 0.0) viewPos.xyz -= normalize(viewPos.xyz) * uDepthBias;\n"
            + "    gl_Position = uProj * viewPos;\n"
            + "\n"
            + "    float t = age / uFade;\n"
            + "    float fade = (1.0 - t);\n"
            + "    fade = fade * fade * (3.0 - 2.0 * fade);          // smooth ease-out\n"
            + "    float flash = exp(-age * 4.5);                      // bright ping when the wave hits\n"
            + "\n"
            + "    float dist = max(length(viewPos.xyz), 0.05);\n"
            + "    float size = uSizePx * (1.0 + 0.6 * flash) / dist;\n"
            + "    float minSize = 1.7;\n"
            + "    // Sub-pixel points are clamped to a minimum size but dimmed to keep energy roughly constant.\n"
            + "    float energy = clamp(size / minSize, 0.3, 1.0);\n"
            + "    gl_PointSize = clamp(size, minSize, 11.0);\n"
            + "\n"
            + "    vec3 rgb = mix(aColor.rgb, vec3(1.0), uFlashWhite * flash);\n"
            + "    vColor = vec4(rgb, 1.3 * aColor.a * fade * energy * (1.0 + 1.0 * flash));\n"
            + "    vSoft = uGlow;\n"
            + "}\n";

    /**
     * The point sprite is mapped to a unit disc, and corners past radius 1 are discarded. At the
     * centre the core is 1 and the halo is 0.35*vSoft. At the rim the core falls to about 0.0067.
     */
    private static final String FRAGMENT = "#version 150\n"
            + "in vec4 vColor;\n"
            + "in float vSoft;\n"
            + "out vec4 fragColor;\n"
            + "\n"
            + "void main() {\n"
            + "    vec2 c = gl_PointCoord * 2.0 - 1.0;\n"
            + "    float r2 = dot(c, c);\n"
            + "    if (r2 > 1.0) discard;\n"
            + "    float core = exp(-r2 * 5.0);\n"
            + "    float halo = exp(-r2 * 2.0) * 0.35 * vSoft;\n"
            + "    float a = vColor.a * (core * (0.55 + 0.45 * vSoft) + halo);\n"
            + "    // Additive blending (GL_ONE, GL_ONE): premultiply here.\n"
            + "    fragColor = vec4(vColor.rgb * a, a);\n"
            + "}\n";

    /**
     * This is the linked program id, valid until delete().
     */
    final int program;
    private final int uProj;
    private final int uView;
    private final int uOffset;
    private final int uTime;
    private final int uFade;
    private final int uSizePx;
    private final int uGlow;
    private final int uFlashWhite;
    private final int uDepthBias;

    /**
     * Attribute locations only take effect at link time, so the bind calls must stay before
     * glLinkProgram.
     */
    PointShader() {
        int vs = compile(GL20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT);
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vs);
        GL20.glAttachShader(program, fs);
        GL20.glBindAttribLocation(program, ATTR_POS, "aPos");
        GL20.glBindAttribLocation(program, ATTR_BIRTH, "aBirth");
        GL20.glBindAttribLocation(program, ATTR_COLOR, "aColor");
        GL20.glLinkProgram(program);
        // A failed link throws with the driver's info log in the message, so no half-built shader
        // is ever returned.
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            throw new IllegalStateException("Brilevo point shader link failed: " + log);
        }
        // Shaders can be deleted immediately after linking (they are not used again).
        GL20.glDetachShader(program, vs);
        GL20.glDetachShader(program, fs);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);

        // GL returns -1 for a name the linker optimised away, and a glUniform call on -1 is
        // silently ignored.
        uProj = GL20.glGetUniformLocation(program, "uProj");
        uView = GL20.glGetUniformLocation(program, "uView");
        uOffset = GL20.glGetUniformLocation(program, "uOffset");
        uTime = GL20.glGetUniformLocation(program, "uTime");
        uFade = GL20.glGetUniformLocation(program, "uFade");
        uSizePx = GL20.glGetUniformLocation(program, "uSizePx");
        uGlow = GL20.glGetUniformLocation(program, "uGlow");
        uFlashWhite = GL20.glGetUniformLocation(program, "uFlashWhite");
        uDepthBias = GL20.glGetUniformLocation(program, "uDepthBias");
    }

    /** Pulls points this many blocks towards the camera (0 = off). */
    void setDepthBias(float blocks) {
        // The shader tests uDepthBias > 0, so zero or a negative value turns it off. With 0.1, a
        // point 10 blocks away is moved to 9.9 along the view ray.
        GL20.glUniform1f(uDepthBias, blocks);
    }

    private static int compile(int type, String src) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, src);
        GL20.glCompileShader(id);
        // Compile errors are both logged and thrown, so the log stays visible even if the
        // exception is caught higher up.
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(id);
            BrilevoMod.LOGGER.error("Brilevo shader compile error:\n{}", log);
            throw new IllegalStateException("Brilevo shader compile failed: " + log);
        }
        return id;
    }

    void setMatrices(Matrix4f proj, Matrix4f view) {
        // One 16-float stack buffer is reused for both matrices. Each upload consumes it before
        // the next get overwrites it, and the stack frame is freed at the end of the try. JOML
        // writes column-major order, which matches transpose false.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer fb = stack.mallocFloat(16);
            proj.get(fb);
            GL20.glUniformMatrix4fv(uProj, false, fb);
            view.get(fb);
            GL20.glUniformMatrix4fv(uView, false, fb);
        }
    }

    /**
     * Time is compared with each point's birth value in the same units. fade is the lifetime span,
     * and points older than it are hidden. This also sets uSizePx, which setSize can later
     * override alone.
     */
    void setFrame(float time, float fade, float sizePx, float glow) {
        GL20.glUniform1f(uTime, time);
        GL20.glUniform1f(uFade, fade);
        GL20.glUniform1f(uSizePx, sizePx);
        GL20.glUniform1f(uGlow, glow);
    }

    void setSize(float sizePx) {
        GL20.glUniform1f(uSizePx, sizePx);
    }

    /**
     * k scales how far the flash pulls the colour to white: 0 keeps the point colour, and 1 gives
     * pure white at the instant of the hit.
     */
    void setFlashWhite(float k) {
        GL20.glUniform1f(uFlashWhite, k);
    }

    /** Translation added to every point position before the view transform. */
    void setOffset(float x, float y, float z) {
        GL20.glUniform3f(uOffset, x, y, z);
    }

    /**
     * Once deleted, the cached uniform locations are meaningless, so the setters must not be
     * called again.
     */
    void delete() {
        GL20.glDeleteProgram(program);
    }
}
