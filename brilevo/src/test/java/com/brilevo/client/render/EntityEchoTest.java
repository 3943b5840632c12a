/*
 * Drives the shared game from TestGame with PlayerInput commands, builds small flat worlds, and
 * checks the creatures the echo reveals. echo() reads the controller's private entities object by
 * reflection to get point positions and colours. pixels() reads the framebuffer back to check what
 * is actually drawn. leave() leaves the world and restores the three config values after every
 * test, so the settings each test changes do not leak into the next one.
 */
package com.brilevo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilevo.TestGame;
import com.brilevo.client.EchoController;
import com.brilevo.client.EchoSettings;
import com.brilevo.config.EchoConfig;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.PlayerInput;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Creatures the pulse reveals as point silhouettes, the rules they rest on, and the target outline. */
class EntityEchoTest {
    static final Minecraft mc = TestGame.get();
    static final PlayerInput player = new PlayerInput(mc);

    /** A point of an echo in the world, and its colour (0..1). */
    record Point(double x, double y, double z, float[] rgb) {}

    /**
     * Runs after each test, even a failed one, so the next test starts with these three values and
     * no world joined.
     */
    @AfterEach
    void leave() throws ReflectiveOperationException {
        if (mc.f_91073_ != null) mc.leaveWorld();
        set(EchoConfig.ENTITIES_MATCH_WORLD, false);
        set(EchoConfig.ENTITIES_THROUGH_WALLS, false);
        set(EchoConfig.FADE_SECONDS, 4.0);
    }

    /**
     * Every setting change goes through EchoSettings.refresh before the next run or frame, so the
     * code under test sees the new value.
     */
    static <T> void set(ForgeConfigSpec.ConfigValue<T> value, T v) {
        value.set(v);
        EchoSettings.refresh();
    }

    /** Joins a new flat world (at 0.5 -60 0.5, facing south), types the commands. */
    static void build(String world, String... commands) {
        player.perform("join " + world + " flat");
        for (String c : commands) player.perform(c);
        TestGame.run(0.25);
    }

    /**
     * getDeclaredField only looks at the object's own class, so a field declared in a superclass
     * gives NoSuchFieldException.
     */
    static Object get(Object o, String field) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The points the mod's entity echo built in the last frame, back in the world. */
    static List<Point> echo() throws ReflectiveOperationException {
        // Each point takes four floats in data, and the first three are offsets from the camera
        // position; adding cam turns them into world coordinates.
        Object echo = get(EchoController.INSTANCE, "entities");
        Vec3 cam = mc.f_91074_.m_146892_();
        float[] d = (float[]) get(echo, "data");
        int[] c = (int[]) get(echo, "colors");
        List<Point> out = new ArrayList<>();
        // Only the first count entries are read, and count is read again by reflection on each
        // pass.
        for (int i = 0; i < (int) get(echo, "count"); i++) {
            // Red is in the low byte, then green, then blue; for example 0xFF3366 reads as red
            // 0.4, green 0.2 and blue 1.0.
            out.add(new Point(d[i * 4] + cam.f_82479_, d[i * 4 + 1] + cam.f_82480_, d[i * 4 + 2] + cam.f_82481_,
                    new float[]{(c[i] & 255) / 255f, (c[i] >> 8 & 255) / 255f, (c[i] >> 16 & 255) / 255f}));
        }
        return out;
    }

    /**
     * Summoned entities sit at block centres, so /summon zombie -3 -60 6 is found with at(-2.5,
     * 6.5). Coordinates are compared exactly, and orElseThrow fails the test if nothing matches.
     */
    static Entity at(double x, double z) {
        return mc.f_91073_.entities().stream().filter(e -> e.m_20185_() == x && e.m_20189_() == z).findFirst().orElseThrow();
    }

    static List<Point> on(List<Point> points, Entity e) { return on(points, e, 0.3); }

    /**
     * Keeps the points within the bounds of m_20191_ after m_82400_(d), inclusive on every face.
     * The two-argument form without d uses 0.3.
     */
    static List<Point> on(List<Point> points, Entity e, double d) {
        AABB b = e.m_20191_().m_82400_(d);
        return points.stream().filter(p -> p.x >= b.f_82288_ && p.x <= b.f_82291_ && p.y >= b.f_82289_ && p.y <= b.f_82292_
                && p.z >= b.f_82290_ && p.z <= b.f_82293_).toList();
    }

    /**
     * Each channel adds rgb/size per point. An empty list gives 0,0,0, because the loop never runs
     * and nothing is divided.
     */
    static float[] mean(List<Point> points) {
        float[] m = new float[3];
        for (Point p : points) for (int i = 0; i < 3; i++) m[i] += p.rgb[i] / points.size();
        return m;
    }

    /** Draws a frame: the pixels above the hand whose RGB passes. */
    static BitSet pixels(IntPredicate rgb) {
        mc.renderFrame(0f);
        ByteBuffer px = BufferUtils.createByteBuffer(Minecraft.WIDTH * 580 * 4);
        // Reads 580 rows starting 140 rows up from the bottom, across the full width. Pixel k of
        // the band, counted from the bottom-left in rows, sets bit k, and the predicate gets it as
        // 0xRRGGBB.
        GL11.glReadPixels(0, 140, Minecraft.WIDTH, 580, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        BitSet set = new BitSet();
        for (int i = 0; i < px.limit(); i += 4) if (rgb.test((px.get(i) & 255) << 16 | (px.get(i + 1) & 255) << 8 | px.get(i + 2) & 255)) set.set(i / 4);
        return set;
    }

    @Test
    void pulseShowsCreaturesInSightColouredByKindOrAsTheirBoxButNoneHiddenOrNeverEchoed() throws Exception {
        // Builds four creatures in sight at z 6, a zombie behind a three-high stone wall, one
        // behind a one-high wall, one behind grass, invisible TNT, an invisible zombie, and a
        // marker, block display, interaction and area effect cloud.
        build("echo_creatures", "/summon zombie -3 -60 6", "/summon skeleton -1 -60 6", "/summon pig 1 -60 6", "/summon cow 3 -60 6",
                "/fill -6 -60 9 -4 -58 9 stone", "/summon zombie -5 -60 10", "/fill 4 -60 9 6 -60 9 stone", "/summon zombie 5 -60 10",
                "/fill 5 -60 5 7 -58 5 grass", "/summon zombie 7 -60 6", "/summon tnt -6 -60 0 {Invisible:1b}",
                "/summon zombie 3 -60 -6 {Invisible:1b}", "/summon marker -6 -60 -3", "/summon block_display 6 -60 -3",
                "/summon interaction 0 -60 -3", "/summon area_effect_cloud 0 -60 -8");
        // Adds a second player, Alex, to the running server; Alex is checked with the players'
        // colour rule.
        mc.m_91092_().joinOther("Alex", true);
        player.perform("/tp Alex -4 -60 3");
        TestGame.run(2.0);
        List<Point> points = echo();

        Entity zombie = at(-2.5, 6.5), pig = at(1.5, 6.5), alex = at(-3.5, 3.5);
        // These seven entities must each carry over 30 points: the row of four, Alex, the zombie
        // behind the one-high wall, and the one behind grass.
        for (Entity e : List.of(zombie, at(-0.5, 6.5), pig, at(3.5, 6.5), alex, at(5.5, 10.5), at(7.5, 6.5))) {
            float[] c = mean(on(points, e));
            // Alex needs green and blue above 0.5. An Enemy needs red above 0.8, green below 0.45,
            // and green and blue within 0.04 of each other. Any other creature needs red above
            // 0.85 and green at least 0.06 above blue.
            boolean kind = e == alex ? c[1] > 0.5 && c[2] > 0.5
                    : e instanceof Enemy ? c[0] > 0.8 && c[1] < 0.45 && Math.abs(c[1] - c[2]) < 0.04 : c[0] > 0.85 && c[1] > c[2] + 0.06;
            assertTrue(on(points, e).size() > 30 && kind, e.toString());
        }
        // None on the zombie behind the three-high wall, the invisible zombie, the marker, the
        // block display, the interaction or the cloud.
        for (Entity e : List.of(at(-4.5, 10.5), at(3.5, -5.5), at(-5.5, -2.5), at(6.5, -2.5), at(0.5, -2.5), at(0.5, -7.5))) {
            assertEquals(List.of(), on(points, e), e.toString());
        }
        Entity tnt = at(-5.5, 0.5);
        // The invisible TNT shows as its box. At least 8 points lie within the 1e-4 bounds, the
        // 0.3 bounds add none, and the -1e-4 bounds hold none, so every point sits on the box's
        // faces.
        List<Point> box = on(points, tnt, 1e-4);
        assertTrue(box.size() >= 8 && box.size() == on(points, tnt, 0.3).size() && on(points, tnt, -1e-4).isEmpty(), "its box");

        set(EchoConfig.ENTITIES_MATCH_WORLD, true);
        // A short run lets a new frame rebuild the echo with the changed setting before it is read
        // again.
        TestGame.run(0.1);
        float[] z = mean(on(echo(), zombie)), p = mean(on(echo(), pig));
        // With matching on, the zombie's green must exceed its red by 0.3, and its red and blue
        // must be within 0.1 of the pig's.
        assertTrue(z[1] > z[0] + 0.3 && Math.abs(z[0] - p[0]) < 0.1 && Math.abs(z[2] - p[2]) < 0.1, "entitiesMatchWorld: the world's colours");
    }

    @Test
    void entitiesThroughWallsShowsWhatIsBehindBlocks() {
        build("echo_walls", "/fill -2 -60 4 2 -57 4 stone", "/summon zombie 0 -60 7");
        EchoController.INSTANCE.debugRevealAll(mc);
        TestGame.run(0.1);
        // A pixel counts as red when its red byte exceeds green by more than 60. No such pixel may
        // show while the wall hides the zombie.
        IntPredicate red = c -> (c >> 16 & 255) > (c >> 8 & 255) + 60;
        assertEquals(0, pixels(red).cardinality(), "hidden behind the wall");
        set(EchoConfig.ENTITIES_THROUGH_WALLS, true);
        // set calls refresh, so this next frame is drawn with through-walls on without running the
        // game.
        assertTrue(pixels(red).cardinality() > 100, "shown through it");
    }

    @Test
    void targetOutlineFollowsTheShapeOfTheBlockLookedAtAndIsNoneForTheSky() {
        set(EchoConfig.FADE_SECONDS, 0.5);
        // The toggle is pressed, the world built and looked at 40 degrees down, and the toggle
        // pressed again one second later. With the fade at 0.5 s, the frames read afterwards are
        // expected to hold only the target outline.
        player.perform("press key.brilevo.toggle");
        build("echo_outline", "/setblock 0 -60 2 stone", "look 0 40");
        TestGame.run(1.0);
        player.perform("press key.brilevo.toggle");
        TestGame.run(0.05);
        // Pure white is left out, and any channel above 40 counts as lit.
        IntPredicate lit = c -> c != 0xFFFFFF && ((c >> 16 & 255) > 40 || (c >> 8 & 255) > 40 || (c & 255) > 40);
        BitSet cube = pixels(lit);
        player.perform("/setblock 0 -60 2 oak_stairs[facing=north]");
        TestGame.run(0.1);
        BitSet stairs = pixels(lit);
        assertTrue(cube.cardinality() > 500 && stairs.cardinality() > 500);
        // What is lit for the stairs but not for the cube remains. More than 200 such pixels show
        // that the outline took the step's shape and not a full cube's.
        stairs.andNot(cube);
        assertTrue(stairs.cardinality() > 200, "the step's edges");
        player.perform("look 0 -40");
        TestGame.run(0.05);
        // Looking up 40 degrees there is no block to outline, so no lit pixel may remain.
        assertEquals(0, pixels(lit).cardinality());
    }
}
