/*
 * Base of player events: getName() is the event name, getFlag() its flag.
 */
package unnamed;

public abstract class PlayerEvent {
    public abstract String getName();

    public abstract boolean getFlag();
}
