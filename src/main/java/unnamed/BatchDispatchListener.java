/* Told after each frame's batch of events. */
package unnamed;

public interface BatchDispatchListener {
    void onBatchEventDispatched();
}
