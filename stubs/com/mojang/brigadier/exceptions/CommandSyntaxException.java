// Stand-in for brigadier's CommandSyntaxException: a checked parse error naming the position in the input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /** Plain: {@code message} about {@code input}, which failed at index {@code cursor}. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": "
                + (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10), Math.min(cursor, input.length()))
                + "<--[HERE]");
    }
}
