/*
 * Small string and hash steps shared by the value classes' toString and hashCode.
 */
package unnamed;

public final class StringFormatter {
    private StringFormatter() {}

    // (hash of value + acc) * mul
    public static int mixHash(int value, int acc, int mul) {
        return (Integer.hashCode(value) + acc) * mul;
    }

    public static StringBuilder builder(String first, int second, String third, int fourth, String fifth) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        sb.append(fifth);
        return sb;
    }

    public static String join(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String appendParam(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
