// Stand-in for Brigadier's Suggestion: one completion for the word being typed.
package com.mojang.brigadier.suggestion;

/** The whole word to put in place of the partial one. */
public class Suggestion {
    private final String text;

    Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
