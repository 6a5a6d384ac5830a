/*
 * Pointer input handler that starts drag detection for kind 0 and tap detection otherwise, passing
 * owner into the callback lambdas.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import kotlin.Unit;

public final class PointerGestureHandler implements PointerInputEventHandler {
    public final int kind;
    public final PointerGestureOwner owner;

    public PointerGestureHandler(PointerGestureOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // androidx.compose.ui.input.pointer.PointerInputEventHandler
    public final Object invoke(PointerScope scope, SuspendContinuation continuation) {
        Object suspended = CoroutineMarker.COROUTINE_SUSPENDED;
        switch (kind) {
            case 0:
                Object dragResult = DragGestures.detectDrags(scope, new GestureNoOpLambda(26), new GestureEndLambda(19, owner), new GestureCancelLambda(29), new GestureDragLambda(5, owner), continuation);
                // If the detector suspended, the suspension marker is returned so the coroutine
                // can resume later; any other result completes with Unit.
                return dragResult != suspended ? Unit.INSTANCE : dragResult;
            default:
                Object tapResult = TapGestures.detectTaps(scope, new PressGestureBlock(owner, null), new TapLambda(19, owner), continuation, 3);
                // The tap branch follows the same rule: it passes on the suspension marker and
                // otherwise returns Unit.
                return tapResult != suspended ? Unit.INSTANCE : tapResult;
        }
    }
}
