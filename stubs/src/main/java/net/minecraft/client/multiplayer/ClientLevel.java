// Stand-in (the game host is not available here).
package net.minecraft.client.multiplayer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.WorldStore;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** The client's view: the world's creatures and the players it was told about (its own among them). */
public class ClientLevel extends Level {
    /** How far around the camera the terrain's depth is drawn: blocks sideways, and up and down. */
    private static final int DEPTH_RANGE = 32, DEPTH_HEIGHT = 16;

    public final List<Player> players = new CopyOnWriteArrayList<>();
    private final BufferBuilder depth = new BufferBuilder();
    private float[] faces = new float[0];
    private int facesEdits = -1, fx, fy, fz;

    public ClientLevel(WorldStore world) { super(world); }

    @Override
    public List<Entity> entities() {
        List<Entity> all = new ArrayList<>(world.creatures);
        all.addAll(players);
        return all;
    }

    @Override
    public List<Player> m_6907_() { return players; }

    @Override
    public void removeEntity(Entity e) {
        world.creatures.remove(e);
        players.remove(e);
    }

    public Iterable<Entity> m_104735_() { return entities(); }

    /**
     * The terrain pass, as far as what is drawn after it can tell: the depth of the blocks around the
     * camera (their collision boxes), no colour. view is the camera's rotation; positions are relative to cam.
     */
    public void drawTerrainDepth(Matrix4f view, Matrix4f projection, Vec3 cam) {
        int bx = (int) Math.floor(cam.f_82479_), by = (int) Math.floor(cam.f_82480_), bz = (int) Math.floor(cam.f_82481_);
        if (facesEdits != world.edits.size() || Math.abs(bx - fx) > 8 || Math.abs(by - fy) > 8 || Math.abs(bz - fz) > 8) {
            facesEdits = world.edits.size();
            fx = bx;
            fy = by;
            fz = bz;
            faces = exposedFaces();
        }
        float ox = (float) (fx - cam.f_82479_), oy = (float) (fy - cam.f_82480_), oz = (float) (fz - cam.f_82481_);
        for (int i = 0; i < faces.length; i += 3) depth.m_5483_(faces[i] + ox, faces[i + 1] + oy, faces[i + 2] + oz).m_5752_();
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glColorMask(false, false, false, false);
        // Set back a little, so that lines drawn on a block's faces (its outline) are not hidden by them.
        GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
        GL11.glPolygonOffset(1f, 1f);
        depth.draw(GL11.GL_TRIANGLES, projection, view);
        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
        GL11.glColorMask(true, true, true, true);
        if (cull) GL11.glEnable(GL11.GL_CULL_FACE);
    }

    /** Two triangles for each face of a block's boxes, relative to (fx, fy, fz); a full cube's faces only where open. */
    private float[] exposedFaces() {
        FloatArrayList out = new FloatArrayList();
        for (int x = fx - DEPTH_RANGE; x <= fx + DEPTH_RANGE; x++) {
            for (int z = fz - DEPTH_RANGE; z <= fz + DEPTH_RANGE; z++) {
                for (int y = Math.max(m_141937_(), fy - DEPTH_HEIGHT); y <= Math.min(m_151558_() - 1, fy + DEPTH_HEIGHT); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState s = m_8055_(pos);
                    VoxelShape shape = s.m_60795_() ? Shapes.empty() : s.collisionShape(this, pos);
                    for (AABB b : shape.boxes()) {
                        double[] lo = {b.f_82288_ + x - fx, b.f_82289_ + y - fy, b.f_82290_ + z - fz};
                        double[] hi = {b.f_82291_ + x - fx, b.f_82292_ + y - fy, b.f_82293_ + z - fz};
                        for (Direction d : Direction.values()) {
                            BlockPos n = pos.relative(d);
                            if (shape == Shapes.m_83144_() && m_8055_(n).collisionShape(this, n) == Shapes.m_83144_()) continue;
                            int a = d.m_122434_().ordinal(), u = (a + 1) % 3, v = (a + 2) % 3;
                            double[][] corners = new double[4][3];
                            for (int k = 0; k < 4; k++) {
                                corners[k][a] = d.m_122421_().m_122540_() > 0 ? hi[a] : lo[a];
                                corners[k][u] = k == 1 || k == 2 ? hi[u] : lo[u];
                                corners[k][v] = k >= 2 ? hi[v] : lo[v];
                            }
                            for (int k : new int[]{0, 1, 2, 0, 2, 3}) for (double c : corners[k]) out.add((float) c);
                        }
                    }
                }
            }
        }
        return out.toFloatArray();
    }
}
