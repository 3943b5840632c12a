// Stand-in (the game host is not available here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Players by name, or @a (all), @s (the source), @p (the nearest to the source). */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public record Selector(String text) {}

    public static EntityArgument m_91470_() { return new EntityArgument(); }

    /**
     * Only an optional @ and one unquoted word are read; the game's parser also takes UUIDs and
     * bracketed selector options.
     */
    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return new Selector(reader.getString().substring(start, reader.getCursor()));
    }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String s = ctx.getArgument(name, Selector.class).text();
        CommandSourceStack src = ctx.getSource();
        List<ServerPlayer> all = src.getServer().players();
        List<ServerPlayer> out = new ArrayList<>();
        switch (s) {
            case "@a" -> out.addAll(all);
            case "@s" -> out.add(src.getPlayer());
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> p.m_20275_(src.getPlayer().m_20185_(),
                    src.getPlayer().m_20186_(), src.getPlayer().m_20189_()))).ifPresent(out::add);
            // @r is refused here as an unknown selector, though the game accepts it.
            default -> {
                if (s.startsWith("@")) throw new CommandSyntaxException("Unknown selector type '" + s + "'");
                // Names match case-sensitively here, while the game's player list ignores case.
                for (ServerPlayer p : all) if (p.getGameProfile().name().equals(s)) out.add(p);
            }
        }
        if (out.isEmpty()) throw new CommandSyntaxException("No player was found");
        return out;
    }
}
