/*
 * String joins.
 */
package unnamed;

public final class StringFormatter {
    private StringFormatter() {
    }

    public static String appendParam(String a, String b, String c) {
        return a + b + c;
    }
}
