// Stand-in for brigadier's CommandDispatcher (Mojang's brigadier is not served here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';
    private static final String UNKNOWN_COMMAND = "Unknown command";
    private static final String UNKNOWN_OR_INCOMPLETE = "Unknown or incomplete command, see below for error";
    private static final String TRAILING_DATA = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    // Adds the literal under the root (merging with one of the same name) and returns the node in the tree.
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> inTree = root.getChild(built.getName());
        // Returns the merged node already in the tree, whereas brigadier's register returns the
        // freshly built node even when names merge.
        return inTree instanceof LiteralCommandNode ? (LiteralCommandNode<S>) inTree : built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                // Each step before this one ended at a single separating space.
                reader.skip();
                if (!reader.canRead() || reader.peek() == SEPARATOR) {
                    throw new CommandSyntaxException(UNKNOWN_OR_INCOMPLETE, input, reader.getCursor());
                }
            }
            int start = reader.getCursor();
            // Children are matched with no requirement check, unlike brigadier, which skips nodes
            // the source cannot use.
            CommandNode<S> next = matchLiteral(node, reader);
            CommandSyntaxException best = null;
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (!(child instanceof ArgumentCommandNode)) {
                        continue;
                    }
                    reader.setCursor(start);
                    try {
                        Object value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                        if (reader.canRead() && reader.peek() != SEPARATOR) {
                            throw new CommandSyntaxException(TRAILING_DATA, input, reader.getCursor());
                        }
                        arguments.put(child.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (best == null || e.getCursor() > best.getCursor()) {
                            best = e;
                        }
                    }
                }
            }
            if (next == null) {
                if (best != null) {
                    throw best;
                }
                throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : UNKNOWN_OR_INCOMPLETE, input, start);
            }
            node = next;
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            // A path ending without a command reports Unknown command only at the root and another
            // message deeper in, whereas brigadier reports Unknown command either way.
            throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : UNKNOWN_OR_INCOMPLETE,
                input, reader.getCursor());
        }
        return command.run(new CommandContext<>(arguments));
    }

    // Returns the literal child equal to the whole next word (moving past it), or null with the cursor unchanged.
    private CommandNode<S> matchLiteral(CommandNode<S> node, StringReader reader) {
        String remaining = reader.getRemaining();
        int end = remaining.indexOf(SEPARATOR);
        String word = end < 0 ? remaining : remaining.substring(0, end);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                reader.setCursor(reader.getCursor() + word.length());
                return child;
            }
        }
        return null;
    }
}
