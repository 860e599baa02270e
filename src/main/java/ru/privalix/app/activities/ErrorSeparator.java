package ru.privalix.app.activities;

import unnamed.o72;
import unnamed.pm1;

/**
 * Join separator function: it maps every error string to a newline, whatever its text.
 */
final class ErrorSeparator extends o72<CharSequence> implements pm1<String, CharSequence> {
    public static final ErrorSeparator INSTANCE = new ErrorSeparator();

    public ErrorSeparator() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return "\n";
    }
}
