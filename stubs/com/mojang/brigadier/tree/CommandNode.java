// Stand-in for Brigadier's command nodes: one literal or argument in a built command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.List;
import java.util.function.Predicate;

/**
 * A built branch. A literal has no type and matches its name as a word; an argument parses its
 * type and is stored under its name. The command and suggestions may be null.
 */
public record CommandNode<S>(String name, ArgumentType<?> type, Command<S> command,
        Predicate<S> requirement, SuggestionProvider<S> suggestions, List<CommandNode<S>> children) {
}
