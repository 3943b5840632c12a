// Stand-in (the game host is not available here).
package net.minecraft.client.renderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

/** A GL program with a projection and a model-view matrix uniform. */
public class ShaderInstance {
    private final int program;
    private final int projLoc, viewLoc;

    /**
     * Built here from GLSL source strings passed in, while the game loads each shader instance by
     * name from resource packs along with a vertex format.
     */
    public ShaderInstance(String vertex, String fragment) {
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, compile(GL20.GL_VERTEX_SHADER, vertex));
        GL20.glAttachShader(program, compile(GL20.GL_FRAGMENT_SHADER, fragment));
        GL20.glBindAttribLocation(program, 0, "Position");
        GL20.glBindAttribLocation(program, 1, "Color");
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE)
            throw new IllegalStateException(GL20.glGetProgramInfoLog(program));
        projLoc = GL20.glGetUniformLocation(program, "ProjMat");
        viewLoc = GL20.glGetUniformLocation(program, "ModelViewMat");
    }

    private static int compile(int type, String src) {
        int s = GL20.glCreateShader(type);
        GL20.glShaderSource(s, src);
        GL20.glCompileShader(s);
        if (GL20.glGetShaderi(s, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE)
            throw new IllegalStateException(GL20.glGetShaderInfoLog(s));
        return s;
    }

    public void m_173362_() { GL20.glUseProgram(program); }

    public void apply(Matrix4f projection, Matrix4f modelView) {
        m_173362_();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            GL20.glUniformMatrix4fv(projLoc, false, projection.get(stack.mallocFloat(16)));
            GL20.glUniformMatrix4fv(viewLoc, false, modelView.get(stack.mallocFloat(16)));
        }
    }
}
