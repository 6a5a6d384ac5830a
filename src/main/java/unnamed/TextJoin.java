/*
 * Finishes texts built in a StringBuilder.
 */
package unnamed;

public final class TextJoin {
    private TextJoin() {}

    // Appends the value and the tail, then returns the whole text.
    public static String appendTail(StringBuilder sb, String value, String tail) {
        sb.append(value);
        sb.append(tail);
        return sb.toString();
    }

    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
