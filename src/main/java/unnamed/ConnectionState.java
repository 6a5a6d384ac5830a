/*
 * Transport state of the stream session; label is sent to JavaScript as "transport".
 */
package unnamed;

public enum ConnectionState {
    DISCONNECTED("none"),
    CONNECTING("none"),
    LAN("lan"),
    RELAY("relay");

    public final String label;

    ConnectionState(String label) {
        this.label = label;
    }
}
