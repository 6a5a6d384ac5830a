/*
 * Told when network connectivity changes; onConnectivityChanged(true) means connected.
 */
package unnamed;

public interface ConnectivityChangeListener {
    void onConnectivityChanged(boolean connected);
}
