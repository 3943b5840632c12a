/*
 * Draws a list of coloured dots as flat squares that always face the camera after the main world
 * pass, with an optional solid dark clear of the frame beforehand. A producer calls
 * scheduleRebuild to raise a flag, polls isRebuildNeeded, and passes a finished list to
 * acceptSnapshot, which lowers the flag and parks the list in PENDING. Each frame's render
 * callback takes any parked list, makes it active and keeps drawing it until a newer one arrives.
 */
package com.brilevo.client.render;

import com.brilevo.client.BrilevoClient;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * World-space renderer for the brilevo dots.
 *
 * <p>Each dot of the active snapshot is drawn as a camera-facing quad using
 * {@link EchoRenderLayer#CORE}.
 */
@Environment(EnvType.CLIENT)
public final class EchoVboRenderer {
    /**
     * Position is in absolute world coordinates, because the camera position is subtracted at draw
     * time. The r, g, b and a values are passed straight to the vertex colour call.
     */
    @Environment(EnvType.CLIENT)
    public record DotSnapshot(
        float x, float y, float z,
        float nx, float ny, float nz,
        int r, int g, int b, int a,
        boolean isEntity
    ) {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Brilevo");

    /**
     * Only scheduleRebuild raises this flag and only acceptSnapshot lowers it. This class reports
     * it but never acts on it.
     */
    private static final AtomicBoolean REBUILD_NEEDED = new AtomicBoolean(false);
    /**
     * Holds a list that no frame has picked up yet, and null means nothing new. A second
     * acceptSnapshot before the next frame replaces the first list.
     */
    private static final AtomicReference<List<DotSnapshot>> PENDING = new AtomicReference<>(null);
    private static List<DotSnapshot> activeSnapshot = Collections.emptyList();

    public static void register() {
        // Clear to the dark backdrop first
        WorldRenderEvents.END_MAIN.register(EchoVboRenderer::onClearToBackdrop);

        // Registered after the backdrop so the dots are drawn on top of it.
        WorldRenderEvents.END_MAIN.register(EchoVboRenderer::onRender);

        LOGGER.info("[Brilevo] World-space VBO renderer registered");
    }

    private static void onClearToBackdrop(WorldRenderContext context) {
        var client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        if (!BrilevoClient.getConfig().modEnabled) return;
        if (!BrilevoClient.getConfig().darkBackdrop) return;

        // Clearing depth as well as colour means that later drawing in the frame, dots included,
        // is not depth-tested against the world already drawn.
        GL11.glClearColor(0.011764706f, 0.019607844f, 0.02745098f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    public static void scheduleRebuild() {
        REBUILD_NEEDED.set(true);
    }

    public static boolean isRebuildNeeded() {
        return REBUILD_NEEDED.get();
    }

    public static void acceptSnapshot(List<DotSnapshot> snapshot) {
        REBUILD_NEEDED.set(false);
        PENDING.set(snapshot);
    }

    private static void onRender(WorldRenderContext context) {
        // getAndSet(null) takes each published list exactly once. An empty list clears the dots,
        // while a null leaves the current ones in place.
        List<DotSnapshot> pending = PENDING.getAndSet(null);
        if (pending != null) {
            activeSnapshot = pending;
        }
        if (activeSnapshot.isEmpty()) return;

        var client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_4587 matrices = context.matrices();
        class_4597 consumers = context.consumers();
        if (matrices == null || consumers == null) return;

        class_4184 camera = client.field_1773.method_19418();
        if (!camera.method_19332()) return;

        class_243 camPos = camera.method_71156();

        // Camera basis vectors for billboarding.
        class_243 look = class_243.method_1030(camera.method_19329(), camera.method_19330()).method_1029();
        class_243 right = look.method_1036(new class_243(0.0, 1.0, 0.0));
        // When look is vertical, its product with world up is near zero, so a fixed x axis stands
        // in to keep the quad from collapsing.
        if (right.method_1027() < 1e-6) right = new class_243(1.0, 0.0, 0.0);
        right = right.method_1029();
        class_243 up = right.method_1036(look).method_1029();

        float rx = (float) right.field_1352;
        float ry = (float) right.field_1351;
        float rz = (float) right.field_1350;
        float ux = (float) up.field_1352;
        float uy = (float) up.field_1351;
        float uz = (float) up.field_1350;

        class_4587.class_4665 entry = matrices.method_23760();
        class_4588 buf = consumers.method_73477(EchoRenderLayer.CORE);
        if (buf == null) return;

        for (DotSnapshot dot : activeSnapshot) {
            emitDotQuad(buf, entry, dot, camPos, rx, ry, rz, ux, uy, uz);
        }
    }

    private static void emitDotQuad(
            class_4588 buf,
            class_4587.class_4665 entry,
            DotSnapshot dot,
            class_243 camPos,
            float rx, float ry, float rz,
            float ux, float uy, float uz
    ) {
        // Subtracting the camera position makes the vertices camera-relative, which matches the
        // matrix entry. For example, a dot at x 100.5 with the camera at x 98 lands at 2.5.
        float cx = dot.x() - (float) camPos.field_1352;
        float cy = dot.y() - (float) camPos.field_1351;
        float cz = dot.z() - (float) camPos.field_1350;
        // Each corner is offset by half the configured size along both axes. A size of 0.2 gives h
        // 0.1, so the square spans 0.2 along right and up.
        float h = BrilevoClient.getConfig().dotWorldSize / 2f;

        int r = dot.r();
        int g = dot.g();
        int b = dot.b();
        int a = dot.a();

        // Camera-facing quad centred on the dot
        buf.method_56824(entry, cx - rx * h - ux * h, cy - ry * h - uy * h, cz - rz * h - uz * h).method_1336(r, g, b, a);
        // The first corner sits at minus right, minus up, and the rest go around the square in
        // turn: plus right minus up, then plus both, then minus right plus up.
        buf.method_56824(entry, cx + rx * h - ux * h, cy + ry * h - uy * h, cz + rz * h - uz * h).method_1336(r, g, b, a);
        buf.method_56824(entry, cx + rx * h + ux * h, cy + ry * h + uy * h, cz + rz * h + uz * h).method_1336(r, g, b, a);
        buf.method_56824(entry, cx - rx * h + ux * h, cy - ry * h + uy * h, cz - rz * h + uz * h).method_1336(r, g, b, a);
    }

    private EchoVboRenderer() {
        // Utility class
    }

}
