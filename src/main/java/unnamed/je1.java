/*
 * Told when network connectivity changes; a(true) means connected.
 */
package unnamed;

public interface je1 {
    void a(boolean connected);
}
