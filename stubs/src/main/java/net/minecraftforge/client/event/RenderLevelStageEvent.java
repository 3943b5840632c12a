// Stand-in (the game host is not available here).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    /**
     * Only two stages exist in this stub, unlike Forge, whose Stage is a class with many more,
     * such as AFTER_SOLID_BLOCKS.
     */
    public enum Stage { AFTER_SKY, AFTER_LEVEL }

    private final Stage stage;
    private final PoseStack poseStack;
    private final Matrix4f projection;
    private final Camera camera;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Matrix4f projection, Camera camera, float partialTick) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.projection = projection;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return poseStack; }

    public Matrix4f getProjectionMatrix() { return projection; }

    public Camera getCamera() { return camera; }

    public float getPartialTick() { return partialTick; }
}
