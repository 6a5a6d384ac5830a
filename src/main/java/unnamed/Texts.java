/*
 * Text helpers.
 */
package unnamed;

public final class Texts {
    private Texts() {}

    // The object itself when it is already a CharSequence, else its toString(); null is refused.
    public static CharSequence asSequence(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value instanceof CharSequence ? (CharSequence) value : value.toString();
    }
}
