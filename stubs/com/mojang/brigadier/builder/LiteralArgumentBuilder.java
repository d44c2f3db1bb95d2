// Stand-in for Brigadier's LiteralArgumentBuilder: builds a branch that matches one fixed word.
package com.mojang.brigadier.builder;

/** A branch matched by its exact name. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private LiteralArgumentBuilder(String name) {
        super(name, null);
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }
}
