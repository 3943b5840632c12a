// Stand-in (the game host is not available here).
package net.minecraft.client.renderer;

public class GameRenderer {
    private static ShaderInstance positionShader;

    /** The position-colour program everything the host draws goes through; built on first use (render thread). */
    public static ShaderInstance m_172808_() {
        if (positionShader == null) {
            positionShader = new ShaderInstance("#version 150\n"
                    + "in vec3 Position;\nin vec4 Color;\nuniform mat4 ProjMat;\nuniform mat4 ModelViewMat;\nout vec4 vColor;\n"
                    + "void main() { gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0); vColor = Color; }\n",
                    "#version 150\nin vec4 vColor;\nout vec4 fragColor;\nvoid main() { fragColor = vColor; }\n");
        }
        return positionShader;
    }
}
