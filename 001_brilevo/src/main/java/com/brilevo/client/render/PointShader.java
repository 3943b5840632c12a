/*
 * Compiles and links a GLSL 150 program that draws echo points as soft round sprites. The vertex
 * stage computes each point's age as uTime minus its birth. It hides the point if that age is
 * negative, past uFade, or its alpha is zero. Otherwise it sizes the point by view distance and
 * dims it with a smoothstep fade plus an exponential flash at birth. The fragment stage trims each
 * sprite to a disc and writes premultiplied color. glUniform calls write to whichever program is
 * current, so this program must be in use before any setter is called.
 */
package com.brilevo.client.render;

import com.brilevo.BrilevoMod;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

/**
 * Renders the point cloud as GL_POINTS with per-vertex age shading and a radial gaussian
 * falloff in the point sprite, so every echo is a soft glowing dot whose brightness fades
 * over its lifetime.
 */
final class PointShader {

	/**
	 * Attribute indices are fixed here and bound before linking, so vertex attribute pointers must
	 * use these same numbers.
	 */
	static final int ATTR_POS = 0;
	static final int ATTR_BIRTH = 1;
	static final int ATTR_COLOR = 2;

	/**
	 * Example with uSizePx 8: a fresh point 4 units away has flash 1, giving size 8*1.6/4 = 3.2
	 * px. A faded-flash point 20 units away gives 0.4 px, which is drawn at 1.7 px with energy
	 * clamped to 0.3 to keep its brightness low.
	 */
	private static final String VERTEX =
			"#version 150\n" +
			"in vec3 aPos;\n" +
			"in float aBirth;\n" +
			"in vec4 aColor;\n" +
			"\n" +
			"uniform mat4 uProj;\n" +
			"uniform mat4 uView;\n" +
			"uniform vec3 uOffset;\n" +
			"uniform float uTime;\n" +
			"uniform float uFade;\n" +
			"uniform float uSizePx;\n" +
			"uniform float uGlow;\n" +
			"uniform float uFlashWhite;\n" +
			"\n" +
			"out vec4 vColor;\n" +
			"out float vSoft;\n" +
			"\n" +
			"void main() {\n" +
			"    float age = uTime - aBirth;\n" +
			"    if (age < 0.0 || age > uFade || aColor.a <= 0.0) {\n" +
			"        // Not reached by the wave yet, or fully faded: push outside the clip volume.\n" +
			"        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);\n" +
			"        gl_PointSize = 1.0;\n" +
			"        vColor = vec4(0.0);\n" +
			"        vSoft = 0.0;\n" +
			"        return;\n" +
			"    }\n" +
			"    vec4 viewPos = uView * vec4(aPos + uOffset, 1.0);\n" +
			"    gl_Position = uProj * viewPos;\n" +
			"\n" +
			"    float t = age / uFade;\n" +
			"    float fade = (1.0 - t);\n" +
			"    fade = fade * fade * (3.0 - 2.0 * fade);          // smooth ease-out\n" +
			"    float flash = exp(-age * 4.5);                      // bright ping when the wave hits\n" +
			"\n" +
			"    float dist = max(length(viewPos.xyz), 0.05);\n" +
			"    float size = uSizePx * (1.0 + 0.6 * flash) / dist;\n" +
			"    float minSize = 1.7;\n" +
			"    // Sub-pixel points are clamped to a minimum size but dimmed to keep energy roughly constant.\n" +
			"    float energy = clamp(size / minSize, 0.3, 1.0);\n" +
			"    gl_PointSize = clamp(size, minSize, 11.0);\n" +
			"\n" +
			"    vec3 rgb = mix(aColor.rgb, vec3(1.0), uFlashWhite * flash);\n" +
			"    vColor = vec4(rgb, 1.3 * aColor.a * fade * energy * (1.0 + 1.0 * flash));\n" +
			"    vSoft = uGlow;\n" +
			"}\n";

	/**
	 * gl_PointCoord is remapped to [-1,1], so r2 reaches 1 at the sprite's inscribed circle.
	 * Corners beyond it are discarded to make the dot round.
	 */
	private static final String FRAGMENT =
			"#version 150\n" +
			"in vec4 vColor;\n" +
			"in float vSoft;\n" +
			"out vec4 fragColor;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 c = gl_PointCoord * 2.0 - 1.0;\n" +
			"    float r2 = dot(c, c);\n" +
			"    if (r2 > 1.0) discard;\n" +
			"    float core = exp(-r2 * 5.0);\n" +
			"    float halo = exp(-r2 * 2.0) * 0.35 * vSoft;\n" +
			"    float a = vColor.a * (core * (0.55 + 0.45 * vSoft) + halo);\n" +
			"    // Additive blending (GL_ONE, GL_ONE): premultiply here.\n" +
			"    fragColor = vec4(vColor.rgb * a, a);\n" +
			"}\n";

	final int program;

	/**
	 * A location is -1 if the linker drops an unused uniform, and GL silently ignores uniform
	 * writes to -1.
	 */
	private final int uProj, uView, uOffset, uTime, uFade, uSizePx, uGlow, uFlashWhite;

	PointShader() {
		int vs = compile(GL20.GL_VERTEX_SHADER, VERTEX);
		int fs = compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT);

		program = GL20.glCreateProgram();
		GL20.glAttachShader(program, vs);
		GL20.glAttachShader(program, fs);
		// Attribute bindings only take effect at link time, so they must come before
		// glLinkProgram.
		GL20.glBindAttribLocation(program, ATTR_POS, "aPos");
		GL20.glBindAttribLocation(program, ATTR_BIRTH, "aBirth");
		GL20.glBindAttribLocation(program, ATTR_COLOR, "aColor");
		GL20.glLinkProgram(program);

		if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
			String log = GL20.glGetProgramInfoLog(program);
			throw new IllegalStateException("Brilevo point shader link failed: " + log);
		}

		// The linked program keeps its compiled code, so the shader objects can be detached and
		// deleted once linking succeeds.
		GL20.glDetachShader(program, vs);
		GL20.glDetachShader(program, fs);
		GL20.glDeleteShader(vs);
		GL20.glDeleteShader(fs);

		uProj = GL20.glGetUniformLocation(program, "uProj");
		uView = GL20.glGetUniformLocation(program, "uView");
		uOffset = GL20.glGetUniformLocation(program, "uOffset");
		uTime = GL20.glGetUniformLocation(program, "uTime");
		uFade = GL20.glGetUniformLocation(program, "uFade");
		uSizePx = GL20.glGetUniformLocation(program, "uSizePx");
		uGlow = GL20.glGetUniformLocation(program, "uGlow");
		uFlashWhite = GL20.glGetUniformLocation(program, "uFlashWhite");
	}

	private static int compile(int type, String src) {
		int id = GL20.glCreateShader(type);
		GL20.glShaderSource(id, src);
		GL20.glCompileShader(id);
		if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
			String log = GL20.glGetShaderInfoLog(id);
			BrilevoMod.LOGGER.error("Brilevo shader compile error:\n{}", log);
			throw new IllegalStateException("Brilevo shader compile failed: " + log);
		}
		return id;
	}

	void setMatrices(Matrix4f proj, Matrix4f view) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			// One 16-float stack buffer serves both matrices. Each upload reads it before the next
			// get overwrites it, and JOML writes column-major order, hence transpose false.
			FloatBuffer fb = stack.mallocFloat(16);
			proj.get(fb);
			GL20.glUniformMatrix4fv(uProj, false, fb);
			view.get(fb);
			GL20.glUniformMatrix4fv(uView, false, fb);
		}
	}

	/**
	 * Sets all four per-frame values at once. setSize can later change just the point size, for
	 * example between draws.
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

	void setFlashWhite(float k) {
		GL20.glUniform1f(uFlashWhite, k);
	}

	void setOffset(float x, float y, float z) {
		GL20.glUniform3f(uOffset, x, y, z);
	}

	void delete() {
		GL20.glDeleteProgram(program);
	}
}
