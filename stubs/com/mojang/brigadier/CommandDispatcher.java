// Stand-in for Brigadier's command dispatcher: parses, runs and completes lines against a command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.Match;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the registered commands. Words are separated by single spaces; children are tried in the
 * order they were added, and a branch whose requirement fails is invisible to that source.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root =
            new CommandNode<>("", null, null, source -> true, null, new ArrayList<>());

    /** Adds a command as it is built now. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children().add(node);
        return node;
    }

    public ParseResults<S> parse(String input, S source) {
        ParseResults<S> results = new ParseResults<>(input, source);
        walk(root, new StringReader(input), Map.of(), results);
        return results;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the first branch the input fully led to that has a command. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Runs the first match that has a command, in tree order; real Brigadier picks one best
        // parse and fails if that parse has no command.
        for (Match<S> match : parse.matches) {
            if (match.node().command() != null) {
                return match.node().command().run(match.context());
            }
        }
        if (parse.error != null) {
            throw parse.error;
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + parse.input);
    }

    /**
     * What may follow at the end of the input: the usable literals and the arguments' suggestion
     * providers, for the partial word after the last space.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int start = parse.input.lastIndexOf(' ') + 1;
        List<Match<S>> heads = start == 0
                ? List.of(new Match<>(root, new CommandContext<>(parse.source, Map.of())))
                : parse(parse.input.substring(0, start - 1), parse.source).matches;
        SuggestionsBuilder builder = new SuggestionsBuilder(parse.input, start);
        for (Match<S> head : heads) {
            for (CommandNode<S> child : head.node().children()) {
                if (!child.requirement().test(parse.source)) {
                    continue;
                }
                if (child.type() == null) {
                    builder.suggest(child.name());
                } else if (child.suggestions() != null) {
                    try {
                        child.suggestions().getSuggestions(head.context(), builder);
                    } catch (CommandSyntaxException e) {
                        // A provider that fails suggests nothing.
                    }
                }
            }
        }
        return builder.buildFuture();
    }

    /** Follows every usable child that matches the next word, recording where the input runs out. */
    private void walk(CommandNode<S> node, StringReader reader, Map<String, Object> args,
            ParseResults<S> into) {
        int start = reader.getCursor();
        // Every usable child is tried in turn; real Brigadier tries only the literal named by the
        // word when one exists, and otherwise the arguments.
        for (CommandNode<S> child : node.children()) {
            if (!child.requirement().test(into.source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> read = args;
            if (child.type() == null) {
                if (!reader.readWord().equals(child.name())) {
                    continue;
                }
            } else {
                read = new HashMap<>(args);
                try {
                    read.put(child.name(), child.type().parse(reader));
                } catch (CommandSyntaxException e) {
                    if (into.error == null) {
                        into.error = e;
                    }
                    continue;
                }
            }
            if (!reader.canRead()) {
                into.matches.add(new Match<>(child, new CommandContext<>(into.source, read)));
            } else if (reader.peek() == ' ') {
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') {
                    walk(child, reader, read, into);
                }
            }
        }
    }
}
