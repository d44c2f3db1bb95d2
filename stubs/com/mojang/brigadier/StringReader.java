// Stand-in for Brigadier's StringReader: a cursor over one line of command input.
package com.mojang.brigadier;

/** Reads a command line a word at a time. */
public class StringReader {
    private final String input;
    private int cursor;

    public StringReader(String input) {
        this.input = input;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < input.length();
    }

    public char peek() {
        return input.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space or the end. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return input.substring(start, cursor);
    }

    /** Reads everything left on the line. */
    public String readRest() {
        String rest = input.substring(cursor);
        cursor = input.length();
        return rest;
    }
}
