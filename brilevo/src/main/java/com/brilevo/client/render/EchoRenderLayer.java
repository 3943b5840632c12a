package com.brilevo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12249;
import net.minecraft.class_1921;

/**
 * Render layer used for dot rendering.
 */
@Environment(EnvType.CLIENT)
public final class EchoRenderLayer {
    private EchoRenderLayer() {
        // Utility class
    }

    /**
     * Created once when the class loads; EchoVboRenderer asks the consumers for a buffer of this
     * layer every frame.
     */
    public static final class_1921 CORE = class_12249.method_76023();
}
