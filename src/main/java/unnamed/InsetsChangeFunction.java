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

    public InsetsChangeFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        View view = (InsetsProviderView) obj;
        InsetValues insets = (InsetValues) obj2;
        InsetValues secondInsets = (InsetValues) obj3;
        InsetValues thirdInsets = (InsetValues) obj4;
        FrameBounds frame = (FrameBounds) obj5;
        insets.getClass();
        secondInsets.getClass();
        thirdInsets.getClass();
        frame.getClass();
        // The view's context must be a ReactContext; any other context makes the cast throw
        // ClassCastException.
        Context viewContext = view.getContext();
        viewContext.getClass();
        ReactContext context = (ReactContext) viewContext;
        int viewId = view.getId();
        EventDispatchers.dispatcherFor(context).dispatchEvent(new InsetsChangeEvent(EventDispatchers.surfaceIdOf(context), viewId, insets, secondInsets, thirdInsets, frame));
        return Unit.INSTANCE;
    }
}
