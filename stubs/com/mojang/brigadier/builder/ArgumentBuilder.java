// Stand-in for Brigadier's ArgumentBuilder: the shared part of building one branch of a command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A branch being built: its children, its command and who may use it. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    /** Set only on arguments. */
    protected SuggestionProvider<S> suggestions;

    protected ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    /** Adds a child branch, built as it stands now. */
    public T then(ArgumentBuilder<S, ?> child) {
        // A child with the same name as an earlier one is kept twice here; Brigadier merges them.
        children.add(child.build());
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    /** Hides this branch from sources that fail the test. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    public CommandNode<S> build() {
        return new CommandNode<>(name, type, command, requirement, suggestions, List.copyOf(children));
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
