/*
 * Checks the mod's pulse scanner and voxel raycaster against small builds in a flat world. pulse()
 * runs one scan on a new PulseScanner, waits until its queue is empty, collects every point batch
 * with colours unpacked, and shuts the scanner down. cast() runs one ray of at most 200 blocks and
 * gives the hit or null. Point.in matches points to blocks, and Point.onEdge picks out those on
 * grid lines.
 */
package com.brilevo.client.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilevo.TestGame;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.PlayerInput;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The pulse over terrain built with the host's commands, and the rules of its rays and points. */
class PulseScanTest {
    static final Minecraft mc = TestGame.get();
    static final PlayerInput player = new PlayerInput(mc);

    /** A point and its colour; in: within a block (m in from its sides); onEdge: two coordinates on the grid. */
    record Point(double x, double y, double z, float[] rgb) {
        /**
         * x and z are trimmed by m on each side, y is not, and all bounds have about 1e-3 slack.
         * For water, m 0.01 leaves out points on the block's side faces.
         */
        boolean in(int bx, int by, int bz, double m) {
            return x >= bx + m - 1e-3 && x <= bx + 1 - m + 1e-3 && y >= by - 1e-3 && y <= by + 1.001 && z >= bz + m - 1e-3 && z <= bz + 1 - m + 1e-3;
        }

        /**
         * Two whole-number coordinates put a point on a grid line, for example x 2.0 and y -60.0
         * at any z; one alone only puts it on a face.
         */
        boolean onEdge() {
            int n = 0;
            for (double v : new double[]{x, y, z}) if (Math.abs(v - Math.rint(v)) < 1e-5) n++;
            return n >= 2;
        }
    }

    @AfterEach
    void leave() { if (mc.f_91073_ != null) mc.leaveWorld(); }

    /** Joins a new flat world (at 0.5 -60 0.5), types the commands. */
    static void build(String world, String... commands) {
        player.perform("join " + world + " flat");
        for (String c : commands) player.perform(c);
        TestGame.run(0.2);
    }

    /** One active pulse from the player's eye, through the mod's scanner. */
    static List<Point> pulse(float radius, boolean oreHighlight) {
        // Each call gets a fresh scanner, so no batches left over from an earlier pulse can be
        // polled.
        PulseScanner scanner = new PulseScanner();
        Vec3 eye = mc.f_91074_.m_146892_();
        // The request carries the scanner's own generation() value, and the Palette's last
        // argument is the ore-highlight flag under test.
        scanner.submit(new PulseRequest(mc.f_91073_, scanner.generation(), 0, 0, 0, 0, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                radius, 60000, 0f, 20f, 1f, false, new Palette(0x33E6D9, true, oreHighlight)));
        // Spins until no pulse is queued or 20 seconds pass. On timeout the loop simply stops, and
        // whatever batches exist are read.
        long end = System.nanoTime() + 20_000_000_000L;
        while (scanner.queuedPulses() > 0 && System.nanoTime() < end) Thread.onSpinWait();
        List<Point> points = new ArrayList<>();
        // Positions are used as given, without adding the eye as the entity echo does. Colours
        // keep red in the low byte.
        for (PointBatch b; (b = scanner.poll()) != null; ) {
            for (int i = 0; i < b.count; i++) {
                int c = b.colors[i];
                points.add(new Point(b.data[i * 4], b.data[i * 4 + 1], b.data[i * 4 + 2],
                        new float[]{(c & 255) / 255f, (c >> 8 & 255) / 255f, (c >> 16 & 255) / 255f}));
            }
        }
        scanner.shutdown();
        return points;
    }

    static VoxelRaycaster.Hit cast(double x, double y, double z, double dx, double dy, double dz) {
        VoxelRaycaster.Hit hit = new VoxelRaycaster.Hit();
        // A false return from cast means no hit within 200 blocks and gives null; hit is filled in
        // place.
        return new VoxelRaycaster(mc.f_91073_).cast(x, y, z, dx, dy, dz, 200, hit) ? hit : null;
    }

    static List<Point> where(List<Point> points, Predicate<Point> p) { return points.stream().filter(p).toList(); }

    static float[] mean(List<Point> points) {
        float[] m = new float[3];
        for (Point p : points) for (int i = 0; i < 3; i++) m[i] += p.rgb[i] / points.size();
        return m;
    }

    @Test
    void pulseOverBuiltTerrainGivesPointsOnEachBlockTintedByItsMaterialWithOresHighlightedAndEdgeLines() {
        // Builds a row at z 5 of stone, slab, south-facing stairs, fence and diamond ore, and a
        // row at z 8 of leaves, water at y -61, grass, lava at y -61 and stone.
        build("scan_terrain", "/setblock -4 -60 5 stone", "/setblock -2 -60 5 oak_slab", "/setblock 0 -60 5 oak_stairs[facing=south]",
                "/setblock 2 -60 5 oak_fence", "/setblock 4 -60 5 diamond_ore", "/setblock -4 -60 8 oak_leaves", "/setblock -2 -61 8 water",
                "/setblock 0 -60 8 grass", "/setblock 2 -61 8 lava", "/setblock 4 -60 8 stone");
        List<Point> points = pulse(16, true);
        List<Point> slab = where(points, p -> p.in(-2, -60, 5, 0)), stairs = where(points, p -> p.in(0, -60, 5, 0));
        // The fence check drops points at y -60, the post's bottom face. The water check trims
        // 0.01 so its side faces, shared with the ground, are left out.
        List<Point> fence = where(points, p -> p.in(2, -60, 5, 0) && p.y > -59.99), water = where(points, p -> p.in(-2, -61, 8, 0.01));
        // A bottom slab fills only the lower half, so no point may be above y -59.5, with 1e-3
        // slack.
        assertTrue(!slab.isEmpty() && slab.stream().allMatch(p -> p.y <= -59.499), "nothing above the slab");
        // Any point above the lower half must be at z 5.5 or more, the south half, and at least
        // one must be above -59.4.
        assertTrue(stairs.stream().anyMatch(p -> p.y > -59.4) && stairs.stream().allMatch(p -> p.y <= -59.499 || p.z >= 5.499), "step on the south half");
        // The post spans x 2.375 to 2.625, 6/16 to 10/16 of the block, with 1e-3 slack.
        assertTrue(!fence.isEmpty() && fence.stream().allMatch(p -> p.x >= 2.374 && p.x <= 2.626), "only the post");
        assertTrue(where(points, p -> p.in(0, -60, 8, 0) && p.y > -59.99).size() > 0, "the bush");
        // A water source's surface is 8/9 up its block, at y -60.111.
        assertTrue(water.stream().allMatch(p -> Math.abs(p.y - (-61 + 8 / 9.0)) < 1e-3), "the water's surface");

        float[] w = mean(water), l = mean(where(points, p -> p.in(2, -61, 8, 0.01)));
        float[] leaves = mean(where(points, p -> p.in(-4, -60, 8, 0))), stone8 = mean(where(points, p -> p.in(4, -60, 8, 0)));
        assertTrue(w[2] > w[1] + 0.1, "water bluer");
        assertTrue(l[0] > l[1] + 0.1 && l[1] > l[2], "lava orange");
        assertTrue(leaves[1] - leaves[2] > stone8[1] - stone8[2] + 0.05, "foliage greener");
        // The first pass reuses the highlighted pulse's points, and the second pass scans again
        // without highlight.
        for (boolean highlight : new boolean[]{true, false}) {
            if (!highlight) points = pulse(16, false);
            // Edge points are excluded so that only face points are counted. With highlight, 200
            // stone points and 450 ore points give a ratio of 2.25 and pass; without highlight,
            // the ratio must stay under 1.3.
            List<Point> stone = where(points, p -> p.in(-4, -60, 5, 0) && !p.onEdge()), ore = where(points, p -> p.in(4, -60, 5, 0) && !p.onEdge());
            float ratio = ore.size() / (float) stone.size(), warmer = mean(ore)[0] - mean(stone)[0];
            assertTrue(highlight ? ratio > 2 && warmer > 0.12 : ratio < 1.3 && Math.abs(warmer) < 0.05, "ore " + highlight + " " + ratio + " " + warmer);
        }
        assertTrue(where(points, p -> p.in(-4, -60, 5, 0) && p.onEdge()).size() > 10, "edge lines on the stone");
        // points now holds the unhighlighted pulse. No point on a grid line may lie on the ground
        // at z below 4.
        assertEquals(List.of(), where(points, p -> p.onEdge() && p.z < 4 && p.y < -59.9), "none on the flat ground");
    }

    @Test
    void raysHitFullCubesNonFullShapesAndFluidSurfacesWhereTheyAreAndEndAtColumnsNotLoaded() {
        build("scan_rays", "/setblock 0 -59 4 stone", "/setblock 3 -60 4 oak_slab", "/setblock 6 -60 4 oak_stairs[facing=south]",
                "/setblock 9 -61 4 water[level=4]", "/setblock 12 -61 4 lava");
        // From z 0.5 moving +z, the stone's face at z 4 is reached at t 3.5. That face faces -z,
        // so axis is 2 and sign is -1.
        VoxelRaycaster.Hit h = cast(0.5, -58.5, 0.5, 0, 0, 1);
        assertTrue(h.t == 3.5 && h.fullCube && h.axis == 2 && h.sign == -1 && h.bz == 4);
        // Straight down from y -58, the bottom slab's top at -59.5 is reached at t 1.5, on a face
        // pointing up: axis 1, sign 1.
        h = cast(3.5, -58, 4.5, 0, -1, 0);
        assertTrue(Math.abs(h.t - 1.5) < 1e-6 && !h.fullCube && h.axis == 1 && h.sign == 1 && h.bx == 3);
        // At y -59.25 the ray passes over the bottom half and meets the step at z 4.5, so t is
        // 4.0. At -59.75 it meets the bottom half at z 4.0, so t is 3.5.
        assertEquals(4.0, cast(6.5, -59.25, 0.5, 0, 0, 1).t, 1e-6, "the step");
        assertEquals(3.5, cast(6.5, -59.75, 0.5, 0, 0, 1).t, 1e-6, "the bottom half");
        h = cast(9.5, -58, 4.5, 0, -1, 0);
        // The level-4 water's surface is 4/9 up its block: from y -58, t is 3 - 4/9, about 2.556,
        // which is y -60.556.
        assertTrue(Math.abs(h.t - (3 - 4 / 9.0)) < 1e-5 && h.fluid == VoxelRaycaster.FLUID_WATER);
        h = cast(12.5, -58, 4.5, 0, -1, 0);
        assertTrue(Math.abs(h.t - (3 - 8 / 9.0)) < 1e-5 && h.fluid == VoxelRaycaster.FLUID_LAVA);
        // x 100 lies in chunk column 6 (100 / 16 = 6.25) and z 120 in column 7 (7.5). The ray
        // along +z ends with null on reaching a column that is not loaded.
        mc.f_91073_.setBlock(new BlockPos(100, -59, 0), Blocks.STONE.m_49966_());
        mc.f_91073_.setBlock(new BlockPos(-6, -59, 120), Blocks.STONE.m_49966_());
        assertEquals(99.5, cast(0.5, -58.5, 0.5, 1, 0, 0).t, "chunk 6 is loaded");
        assertNull(cast(-5.5, -58.5, 0.5, 0, 0, 1), "chunk 7 is not");
    }
}
