/*
 * Steps of a field-by-field hash: each adds one value's hash to the running value and multiplies.
 */
package unnamed;

public final class HashCodes {
    private HashCodes() {}

    // (acc + value hash) * mul
    public static int mix(int acc, int mul, String value) {
        return (acc + value.hashCode()) * mul;
    }
}
