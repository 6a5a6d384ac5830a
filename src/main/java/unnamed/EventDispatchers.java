/*
 * Finds the event dispatcher of a React context (one per context, made on first use, with the
 * frame scheduler it needs) and the surface id of a surface's context, or -1.
 */
package unnamed;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;
import java.util.WeakHashMap;

public final class EventDispatchers {
    private static final Map<ReactContext, BatchEventDispatcher> dispatchers = new WeakHashMap<>();

    public static synchronized BatchEventDispatcher dispatcherFor(ReactContext context) {
        ChoreographerHub.initialize();
        BatchEventDispatcher dispatcher = dispatchers.get(context);
        if (dispatcher == null) {
            dispatcher = new BatchEventDispatcher();
            dispatchers.put(context, dispatcher);
        }
        return dispatcher;
    }

    public static int surfaceIdOf(ReactContext context) {
        return context instanceof ThemedReactContext ? ((ThemedReactContext) context).getSurfaceId() : -1;
    }
}
