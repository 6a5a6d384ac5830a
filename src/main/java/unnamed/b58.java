/*
 * An image request: c() is complete, j() is cleared, clear() stops it and k() begins it.
 */
package unnamed;

public interface b58 {
    boolean c();

    boolean j();

    void clear();

    void k();
}
