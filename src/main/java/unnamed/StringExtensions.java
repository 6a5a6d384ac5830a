/*
 * Kotlin string functions for Java callers.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class StringExtensions {
    private StringExtensions() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
