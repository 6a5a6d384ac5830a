/*
 * Holds one shared DefaultInstance, a Marker with no members of its own.
 */
package unnamed;

public final class DefaultInstance implements Marker {
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
