/*
 * Main thread: hands a connection state change to the session listener.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

public final class StateBroadcastTask implements Runnable {
    public final String state;
    public final String transport;
    public final String error;

    public StateBroadcastTask(String state, String transport, String error, int kind) {
        this.state = state;
        this.transport = transport;
        this.error = error;
    }

    @Override
    public void run() {
        Function3 listener = VideoStreamClient.sessionListener;
        if (listener != null) listener.invoke(state, transport, error);
    }
}
