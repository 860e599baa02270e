/*
 * A single shared one-argument function object that ignores its string argument and always returns
 * a newline.
 */
package ru.privalix.app.activities;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ErrorSeparator extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final ErrorSeparator INSTANCE = new ErrorSeparator();

    public ErrorSeparator() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return "\n";
    }
}
