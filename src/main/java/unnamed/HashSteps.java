/* Hash step for a Boolean field: add its hash to the running result, then multiply. */
package unnamed;

public final class HashSteps {
    public static int mixBoolean(int acc, int multiplier, boolean flag) {
        return (acc + Boolean.hashCode(flag)) * multiplier;
    }
}
