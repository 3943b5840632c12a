// Stand-in (the game host is not available here): the game's own commands a player builds a scene with.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientboundMessages;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.Vec3;

/**
 * /setblock, /fill, /summon, /tp (/teleport), /kill, /playsound, /time, /weather and /gamemode, for a
 * player of permission level 2, with their answers in chat. Coordinates may be relative to the player
 * (~); entity data in {} is ignored but for Invisible and Rotation; selectors are @s @p @a @e, with
 * [type=…] or [type=!…].
 */
public final class HostCommands {
    private static final Pattern ROTATION = Pattern.compile("Rotation:\\[\\s*(-?[\\d.]+)f?\\s*,\\s*(-?[\\d.]+)f?\\s*]");
    private static final Pattern INVISIBLE = Pattern.compile("Invisible:\\s*(1b|true)");

    private HostCommands() {}

    /** A command that cannot be done: its message is shown in red. */
    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[]{"setblock", "fill", "summon", "tp", "teleport", "kill", "playsound", "time", "weather", "gamemode"}) {
            LiteralArgumentBuilder<CommandSourceStack> c = Commands.m_82127_(name).requires(s -> s.m_6761_(2))
                    .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                            .executes(ctx -> run(ctx.getSource(), name, StringArgumentType.getString(ctx, "args"))));
            if (name.equals("kill")) c.executes(ctx -> run(ctx.getSource(), name, ""));
            dispatcher.register(c);
        }
    }

    private static int run(CommandSourceStack src, String name, String args) {
        List<String> a = tokens(args);
        try {
            String done = switch (name) {
                case "setblock" -> setblock(src, a);
                case "fill" -> fill(src, a);
                case "summon" -> summon(src, a, args);
                case "tp", "teleport" -> teleport(src, a);
                case "kill" -> kill(src, a);
                case "playsound" -> playsound(src, a);
                case "time" -> time(src, a);
                case "weather" -> weather(a);
                default -> gamemode(src, a);
            };
            src.m_288197_(() -> Component.m_237113_(done), true);
            return 1;
        } catch (Fail f) {
            src.m_81352_(Component.m_237113_(f.getMessage()));
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            String input = name + " " + args;
            src.m_81352_(Component.m_237113_(e instanceof IndexOutOfBoundsException
                    ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command"));
            src.m_81352_(Component.m_237113_((input.length() > 10 ? "..." : "") + input.substring(Math.max(0, input.length() - 10)) + "<--[HERE]"));
        }
        return 0;
    }

    private static String setblock(CommandSourceStack src, List<String> a) {
        BlockPos pos = blockPos(src, a, 0);
        BlockState state = block(a.get(3));
        ServerLevel level = src.getPlayer().m_9236_();
        BlockState old = level.m_8055_(pos);
        if (old.equals(state) || a.size() > 4 && a.get(4).equals("keep") && !old.m_60795_()) throw new Fail("Could not set the block");
        level.setBlock(pos, state);
        return "Changed the block at " + pos;
    }

    private static String fill(CommandSourceStack src, List<String> a) {
        BlockPos p = blockPos(src, a, 0), q = blockPos(src, a, 3);
        BlockState state = block(a.get(6));
        String mode = a.size() > 7 ? a.get(7) : "replace";
        BlockState filter = a.size() > 8 && mode.equals("replace") ? block(a.get(8)) : null;
        // destroy acts as replace here: old blocks are overwritten and nothing drops, while the
        // game breaks them as if mined, with their drops.
        if (!List.of("replace", "keep", "hollow", "outline", "destroy").contains(mode)) throw new IllegalArgumentException(mode);
        int x1 = Math.min(p.m_123341_(), q.m_123341_()), y1 = Math.min(p.m_123342_(), q.m_123342_()), z1 = Math.min(p.m_123343_(), q.m_123343_());
        int x2 = Math.max(p.m_123341_(), q.m_123341_()), y2 = Math.max(p.m_123342_(), q.m_123342_()), z2 = Math.max(p.m_123343_(), q.m_123343_());
        long size = (long) (x2 - x1 + 1) * (y2 - y1 + 1) * (z2 - z1 + 1);
        if (size > 32768) throw new Fail("Too many blocks in the specified area (maximum 32768, specified " + size + ")");
        ServerLevel level = src.getPlayer().m_9236_();
        int count = 0;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState old = level.m_8055_(pos), put = state;
                    boolean side = x == x1 || x == x2 || y == y1 || y == y2 || z == z1 || z == z2;
                    if (mode.equals("keep") && !old.m_60795_() || mode.equals("outline") && !side
                            || filter != null && old.m_60734_() != filter.m_60734_()) continue;
                    if (mode.equals("hollow") && !side) put = Blocks.f_50016_.m_49966_();
                    if (old.equals(put)) continue;
                    level.setBlock(pos, put);
                    count++;
                }
            }
        }
        if (count == 0) throw new Fail("No blocks were filled");
        return "Successfully filled " + count + " block(s)";
    }

    private static String summon(CommandSourceStack src, List<String> a, String args) {
        EntityType<?> type = EntityType.byId(a.get(0));
        if (type == null) throw new Fail("Unknown entity: " + a.get(0));
        Vec3 at = a.size() > 1 ? pos(src, a, 1, true) : position(src.getPlayer());
        if (at.f_82480_ < -64 || at.f_82480_ >= 320) throw new Fail("Invalid position for summon");
        ServerLevel level = src.getPlayer().m_9236_();
        Entity e = type.create(level);
        e.moveTo(at.f_82479_, at.f_82480_, at.f_82481_);
        Matcher rot = ROTATION.matcher(args);
        if (rot.find()) {
            e.m_146922_(Float.parseFloat(rot.group(1)));
            e.m_146926_(Float.parseFloat(rot.group(2)));
        }
        e.setInvisible(INVISIBLE.matcher(args).find());
        e.tick();
        level.world().creatures.add(e);
        return "Summoned new " + e.m_5446_().getString();
    }

    /** tp DEST, tp TARGETS DEST, tp X Y Z [YAW PITCH], tp TARGETS X Y Z [YAW PITCH]. */
    private static String teleport(CommandSourceStack src, List<String> a) {
        ServerPlayer self = src.getPlayer();
        boolean toEntity = a.size() <= 2;
        List<Entity> targets = a.size() % 2 == 0 ? select(src, a.get(0)) : List.of(self);
        int i = a.size() % 2 == 0 ? 1 : 0;
        Entity dest = toEntity ? one(select(src, a.get(a.size() - 1))) : null;
        // Moving to an entity sets only the position here; the game also gives each target the
        // destination's facing.
        Vec3 to = toEntity ? position(dest) : pos(src, a, i, true);
        for (Entity e : targets) {
            e.moveTo(to.f_82479_, to.f_82480_, to.f_82481_);
            // Yaw and pitch must be plain numbers here; the game also takes ~ for angles relative
            // to the target.
            if (a.size() > i + 3) {
                e.m_146922_(Float.parseFloat(a.get(i + 3)));
                e.m_146926_(Float.parseFloat(a.get(i + 4)));
            }
            if (e instanceof ServerPlayer moved) tellMoved(src, moved);
        }
        String who = targets.size() == 1 ? name(targets.get(0)) : targets.size() + " entities";
        return "Teleported " + who + " to " + (toEntity ? name(dest)
                : String.format(Locale.ROOT, "%f, %f, %f", to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static String kill(CommandSourceStack src, List<String> a) {
        List<Entity> targets = a.isEmpty() ? List.of(src.getPlayer()) : select(src, a.get(0));
        for (Entity e : targets) {
            // A killed player respawns at once at the spawn point here; in the game they die, drop
            // their items and wait on the death screen.
            if (e instanceof ServerPlayer p) tellMoved(src, src.getServer().respawn(p));
            else e.discard();
        }
        return "Killed " + (targets.size() == 1 ? name(targets.get(0)) : targets.size() + " entities");
    }

    /** Every client is told where the player now is: their own game moves its player, the others its copy. */
    private static void tellMoved(CommandSourceStack src, ServerPlayer moved) {
        for (ServerPlayer p : src.getServer().players()) {
            p.f_8906_.f_9742_.send(new ClientboundMessages.PlayerPosition(moved.m_20148_(), moved.m_20185_(), moved.m_20186_(), moved.m_20189_()));
        }
    }

    /** playsound SOUND SOURCE TARGETS [X Y Z] [VOLUME] [PITCH] [MINVOLUME]: heard within 16 blocks (times the volume above 1). */
    private static String playsound(CommandSourceStack src, List<String> a) {
        ResourceLocation id = ResourceLocation.parse(a.get(0));
        SoundSource source = SoundSource.valueOf(switch (a.get(1)) {
            case "record", "block", "player" -> a.get(1).toUpperCase(Locale.ROOT) + "S";
            default -> a.get(1).toUpperCase(Locale.ROOT);
        });
        List<Entity> targets = select(src, a.get(2));
        Vec3 at = a.size() > 3 ? pos(src, a, 3, true) : position(src.getPlayer());
        float volume = a.size() > 6 ? Float.parseFloat(a.get(6)) : 1f, pitch = a.size() > 7 ? Float.parseFloat(a.get(7)) : 1f;
        float min = a.size() > 8 ? Float.parseFloat(a.get(8)) : 0f;
        double range = 16.0 * Math.max(1f, volume);
        int heard = 0;
        for (Entity e : targets) {
            if (!(e instanceof ServerPlayer p)) continue;
            boolean near = p.m_20275_(at.f_82479_, at.f_82480_, at.f_82481_) <= range * range;
            if (!near && min <= 0) continue;
            // Out of range with a minimum volume above zero, the sound is played at the player's
            // own position here; the game places it two blocks from them toward the source.
            Vec3 from = near ? at : position(p);
            p.playSound(new SoundEvent(id), source, from.f_82479_, from.f_82480_, from.f_82481_, near ? volume : min, pitch);
            heard++;
        }
        if (heard == 0) throw new Fail("The sound is too far away to be heard");
        return "Played sound " + id + " to " + (targets.size() == 1 ? name(targets.get(0)) : heard + " players");
    }

    private static String time(CommandSourceStack src, List<String> a) {
        var world = src.getPlayer().m_9236_().world();
        switch (a.get(0)) {
            case "set" -> world.dayTime = ticks(a.get(1));
            case "add" -> world.dayTime += ticks(a.get(1));
            case "query" -> {
                return "The time is " + switch (a.get(1)) {
                    case "daytime" -> world.dayTime % 24000;
                    case "day" -> world.dayTime / 24000;
                    // gametime gives the day time here, so it moves with time set and time add; in
                    // the game it is a separate count that those leave alone.
                    case "gametime" -> world.dayTime;
                    default -> throw new IllegalArgumentException(a.get(1));
                };
            }
            default -> throw new IllegalArgumentException(a.get(0));
        }
        return "Set the time to " + world.dayTime % 24000;
    }

    private static long ticks(String t) {
        return switch (t) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> t.endsWith("d") ? (long) (Double.parseDouble(t.substring(0, t.length() - 1)) * 24000)
                    : t.endsWith("s") ? (long) (Double.parseDouble(t.substring(0, t.length() - 1)) * 20)
                    : (long) Double.parseDouble(t.endsWith("t") ? t.substring(0, t.length() - 1) : t);
        };
    }

    private static String weather(List<String> a) {
        // Only the answer is given: the weather does not change here, and a duration after the
        // type is ignored; the game changes the weather for that long.
        return "Set the weather to " + switch (a.get(0)) {
            case "clear", "rain" -> a.get(0);
            case "thunder" -> "rain & thunder";
            default -> throw new IllegalArgumentException(a.get(0));
        };
    }

    private static String gamemode(CommandSourceStack src, List<String> a) {
        // The game mode is only named in the answer, not changed, and @e may pick non-players
        // here; the game sets each target's mode and takes only players.
        String mode = switch (a.get(0)) {
            case "survival", "creative", "adventure", "spectator" -> Character.toUpperCase(a.get(0).charAt(0)) + a.get(0).substring(1) + " Mode";
            default -> throw new IllegalArgumentException(a.get(0));
        };
        List<Entity> targets = a.size() > 1 ? select(src, a.get(1)) : List.of(src.getPlayer());
        if (targets.size() == 1 && targets.get(0) == src.getPlayer()) return "Set own game mode to " + mode;
        return "Set " + (targets.size() == 1 ? name(targets.get(0)) + "'s" : targets.size() + " players'") + " game mode to " + mode;
    }

    /** Words split at spaces, but not within [] or {}. */
    private static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder t = new StringBuilder();
        int depth = 0;
        for (char c : s.toCharArray()) {
            if (c == '[' || c == '{') depth++;
            if (c == ']' || c == '}') depth--;
            if (c != ' ' || depth > 0) t.append(c);
            else if (!t.isEmpty()) {
                out.add(t.toString());
                t.setLength(0);
            }
        }
        if (!t.isEmpty()) out.add(t.toString());
        return out;
    }

    private static Vec3 position(Entity e) { return new Vec3(e.m_20185_(), e.m_20186_(), e.m_20189_()); }

    /** Three coordinates from a.get(i), absolute or ~relative to the player; whole x and z to a block's middle if centred. */
    private static Vec3 pos(CommandSourceStack src, List<String> a, int i, boolean center) {
        Vec3 base = position(src.getPlayer());
        double[] b = {base.f_82479_, base.f_82480_, base.f_82481_}, v = new double[3];
        for (int k = 0; k < 3; k++) {
            String t = a.get(i + k);
            boolean rel = t.startsWith("~");
            v[k] = rel ? b[k] + (t.length() > 1 ? Double.parseDouble(t.substring(1)) : 0) : Double.parseDouble(t);
            if (center && k != 1 && !rel && !t.contains(".")) v[k] += 0.5;
        }
        return new Vec3(v[0], v[1], v[2]);
    }

    private static BlockPos blockPos(CommandSourceStack src, List<String> a, int i) {
        Vec3 v = pos(src, a, i, false);
        BlockPos p = new BlockPos((int) Math.floor(v.f_82479_), (int) Math.floor(v.f_82480_), (int) Math.floor(v.f_82481_));
        if (p.m_123342_() < -64 || p.m_123342_() >= 320) throw new Fail("That position is out of this world!");
        if (src.getPlayer().m_9236_().m_7726_().m_7587_(p.m_123341_() >> 4, p.m_123343_() >> 4, ChunkStatus.f_62326_, false) == null) {
            throw new Fail("That position is not loaded");
        }
        return p;
    }

    private static BlockState block(String spec) {
        BlockState s = Blocks.parse(spec);
        if (s == null) throw new Fail("Unknown block type '" + (spec.contains(":") ? "" : "minecraft:") + spec.split("[\\[{]")[0] + "'");
        return s;
    }

    /** The entities a selector or a player's name stands for; none is a failure. */
    private static List<Entity> select(CommandSourceStack src, String sel) {
        ServerPlayer self = src.getPlayer();
        List<Entity> out = new ArrayList<>();
        if (!sel.startsWith("@")) {
            for (ServerPlayer p : src.getServer().players()) if (p.getGameProfile().name().equals(sel)) out.add(p);
        } else {
            List<? extends Entity> pool = switch (sel.charAt(1)) {
                case 's' -> List.of(self);
                // @r is not known here and fails as an incorrect argument; the game also has @r, a
                // random player.
                case 'a', 'p' -> src.getServer().players();
                case 'e' -> self.m_9236_().entities();
                default -> throw new IllegalArgumentException(sel);
            };
            String opts = sel.length() > 2 ? sel.substring(3, sel.length() - 1) : "";
            for (Entity e : pool) if (matches(e, opts)) out.add(e);
            if (sel.charAt(1) == 'p' && !out.isEmpty()) {
                out = List.of(out.stream().min(Comparator.comparingDouble(e -> e.m_20275_(self.m_20185_(), self.m_20186_(), self.m_20189_()))).get());
            }
        }
        if (out.isEmpty()) throw new Fail(sel.startsWith("@") ? "No entity was found" : "No player was found");
        return out;
    }

    private static boolean matches(Entity e, String opts) {
        for (String o : opts.split(",")) {
            if (o.isBlank()) continue;
            String[] kv = o.split("=", 2);
            // type is the only option read here; the game's others, such as distance, limit or
            // name, fail here as unknown.
            if (!kv[0].trim().equals("type") || kv.length < 2) throw new Fail("Unknown option '" + kv[0].trim() + "'");
            String v = kv[1].trim();
            boolean not = v.startsWith("!");
            String id = (not ? v.substring(1) : v).replace("minecraft:", "");
            if (e.m_6095_().m_147048_().equals(id) == not) return false;
        }
        return true;
    }

    private static Entity one(List<Entity> list) {
        if (list.size() > 1) throw new Fail("Only one entity is allowed, but the provided selector allows more than one");
        return list.get(0);
    }

    private static String name(Entity e) { return e instanceof Player p ? p.getGameProfile().name() : e.m_5446_().getString(); }
}
