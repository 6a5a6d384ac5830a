/*
 * Base of player events: I() is the event name, D() its flag.
 */
package unnamed;

public abstract class pfa {
    public abstract String I();

    public abstract boolean D();
}
