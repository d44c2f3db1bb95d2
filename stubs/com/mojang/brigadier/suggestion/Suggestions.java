// Stand-in for Brigadier's Suggestions: the completions offered for a partial command line.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions, in the order they were suggested. */
public class Suggestions {
    /**
     * Brigadier sorts these, ignoring case.
     */
    private final List<Suggestion> list;

    Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }
}
