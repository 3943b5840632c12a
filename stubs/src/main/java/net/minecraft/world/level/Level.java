// Stand-in (the game host is not available here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.WorldStore;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One side's view of a world: the blocks of its WorldStore, and the entities this side sees. */
public abstract class Level {
    protected final WorldStore world;
    private final ChunkSource chunkSource;

    protected Level(WorldStore world) {
        this.world = world;
        this.chunkSource = new ChunkSource(this);
    }

    public WorldStore world() { return world; }

    /** Every entity this side sees, players included. */
    public abstract List<? extends Entity> entities();

    public abstract void removeEntity(Entity e);

    public BlockState m_8055_(BlockPos pos) {
        return world.chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    public void setBlock(BlockPos pos, BlockState state) { world.setBlock(pos, state); }

    public ChunkSource m_7726_() { return chunkSource; }

    /**
     * Both build limits are fixed LevelChunk values here; the game reads them from the dimension.
     */
    public int m_141937_() { return LevelChunk.MIN_Y; }

    public int m_151558_() { return LevelChunk.MAX_Y; }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e != except && !e.m_213877_() && e.m_20191_().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }

    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** Walks the blocks along the segment and returns the first shape (and fluid, if asked) it enters. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 a = ctx.from(), b = ctx.to();
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(a.f_82479_) : frac(a.f_82479_));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(a.f_82480_) : frac(a.f_82480_));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(a.f_82481_) : frac(a.f_82481_));
        // Capped at 4096 block steps here; the game's walk runs until the segment ends.
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            VoxelShape shape = ctx.block() == ClipContext.Block.COLLIDER ? state.collisionShape(this, pos) : state.m_60808_(this, pos);
            BlockHitResult hit = shape.m_83281_() ? null : shape.m_83220_(a, b, pos);
            if (ctx.fluid() == ClipContext.Fluid.ANY && !state.m_60819_().m_76178_()) {
                VoxelShape surface = net.minecraft.world.phys.shapes.Shapes.box(0, 0, 0, 16, state.m_60819_().m_76182_() * 16, 16);
                BlockHitResult f = surface.m_83220_(a, b, pos);
                if (f != null && (hit == null || f.m_82450_().m_82557_(a) < hit.m_82450_().m_82557_(a))) hit = f;
            }
            if (hit != null) return hit;
            if (Math.min(tx, Math.min(ty, tz)) > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
            else if (ty <= tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        // A miss always faces UP here; the game takes the side nearest the ray's direction.
        return BlockHitResult.miss(b, Direction.UP, new BlockPos((int) Math.floor(b.f_82479_), (int) Math.floor(b.f_82480_), (int) Math.floor(b.f_82481_)));
    }

    private static double frac(double v) { return v - Math.floor(v); }
}
