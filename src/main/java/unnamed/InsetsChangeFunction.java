/*
 * Adapts a five-argument call into a React Native event: the provider view, three sets of inset
 * values and a frame are checked for null and packed into an InsetsChangeEvent. The event carries
 * the view id and the surface id taken from the view's ReactContext and goes to that context's
 * event dispatcher; the shared handler instance describes the target as
 * InsetsHandlers.handleOnInsetsChange.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

import kotlin.Unit;

public final class InsetsChangeFunction extends MethodReference implements FiveArgFunction {
    public static final InsetsChangeFunction handler = new InsetsChangeFunction(5, InsetsHandlers.class, "handleOnInsetsChange", "handleOnInsetsChange(Lcom/th3rdwave/safeareacontext/SafeAreaProvider;Lcom/th3rdwave/safeareacontext/EdgeInsets;Lcom/th3rdwave/safeareacontext/EdgeInsets;Lcom/th3rdwave/safeareacontext/EdgeInsets;Lcom/th3rdwave/safeareacontext/Rect;)V", 1);

    public InsetsChangeFunction(int arity, Class cls, String str, String str2, int i) {
        super(arity, cls, str, str2, i);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        View p0 = (InsetsProviderView) obj;
        InsetValues p1 = (InsetValues) obj2;
        InsetValues p2 = (InsetValues) obj3;
        InsetValues p3 = (InsetValues) obj4;
        FrameBounds p4 = (FrameBounds) obj5;
        p1.getClass();
        p2.getClass();
        p3.getClass();
        p4.getClass();
        // The view's context must be a ReactContext; any other context makes the cast throw
        // ClassCastException.
        Context viewContext = p0.getContext();
        viewContext.getClass();
        ReactContext context = (ReactContext) viewContext;
        int viewId = p0.getId();
        EventDispatchers.dispatcherFor(context).dispatchEvent(new InsetsChangeEvent(EventDispatchers.surfaceIdOf(context), viewId, p1, p2, p3, p4));
        return Unit.INSTANCE;
    }
}
