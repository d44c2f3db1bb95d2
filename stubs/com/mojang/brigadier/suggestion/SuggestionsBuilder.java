// Stand-in for Brigadier's SuggestionsBuilder: collects completions for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Keeps each suggestion, once, that starts with the partial word (ignoring case). */
public class SuggestionsBuilder {
    private final String remaining;
    private final List<Suggestion> list = new ArrayList<>();

    /** Completes the part of {@code input} from {@code start} on. */
    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        // Brigadier drops only text equal to the typed part.
        boolean fits = text.toLowerCase(Locale.ROOT).startsWith(remaining.toLowerCase(Locale.ROOT));
        if (fits && list.stream().noneMatch(s -> s.getText().equals(text))) {
            list.add(new Suggestion(text));
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(list)));
    }
}
