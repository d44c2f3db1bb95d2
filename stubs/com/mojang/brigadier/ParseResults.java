// Stand-in for Brigadier's ParseResults: where a line of input led through the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;

/** A parsed line, kept for running or completing it. */
public final class ParseResults<S> {
    final String input;
    final S source;
    /** Each node where the input ran out, in tree order, with the arguments read on the way. */
    final List<Match<S>> matches = new ArrayList<>();
    /** The first argument that failed to parse; reported when nothing can run. */
    CommandSyntaxException error;

    ParseResults(String input, S source) {
        this.input = input;
        this.source = source;
    }

    /** A node the whole input led to. */
    record Match<S>(CommandNode<S> node, CommandContext<S> context) {
    }
}
