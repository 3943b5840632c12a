// Stand-in of Brigadier's dispatcher (not available here): holds the command tree, parses input and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs the command the whole input (without a leading slash) leads to, through nodes the source
     * may use, and returns its result. When no path fits, the error is the one found furthest into
     * the input.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Failure failure = new Failure();
        CommandNode<S> node = walk(root, reader, source, arguments, failure);
        if (node == null) {
            int end = input.indexOf(' ', failure.cursor);
            throw new CommandSyntaxException(failure.message + ": "
                    + input.substring(0, end < 0 ? input.length() : end) + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Depth first: the first child path that uses up the input at a node with a command wins. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source,
                                Map<String, Object> arguments, Failure failure) {
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(c -> c instanceof LiteralCommandNode ? 0 : 1));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                if (!child.parse(reader, arguments)) continue;
            } catch (CommandSyntaxException e) {
                failure.offer(reader.getCursor(), e.getMessage());
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) return child;
                failure.offer(reader.getCursor(), "Incomplete command");
            } else if (reader.peek() != ' ') {
                failure.offer(reader.getCursor(), "Expected whitespace to end one argument");
            } else {
                reader.skip();
                CommandNode<S> found = walk(child, reader, source, arguments, failure);
                if (found != null) return found;
            }
            if (!(child instanceof LiteralCommandNode)) arguments.remove(child.getName());
        }
        reader.setCursor(start);
        failure.offer(start, node == root ? "Unknown command" : "Incorrect argument for command");
        return null;
    }

    /** The error found furthest into the input; at equal places the first one found stays. */
    private static final class Failure {
        int cursor = -1;
        String message;

        void offer(int cursor, String message) {
            if (cursor <= this.cursor) return;
            this.cursor = cursor;
            this.message = message;
        }
    }
}
