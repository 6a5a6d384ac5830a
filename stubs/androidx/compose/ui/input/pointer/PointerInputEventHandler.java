// Stand-in for Jetpack Compose's PointerInputEventHandler (Google Maven only): runs a node's pointer input.
package androidx.compose.ui.input.pointer;

import unnamed.PointerScope;
import unnamed.SuspendContinuation;

public interface PointerInputEventHandler {
    Object invoke(PointerScope scope, SuspendContinuation continuation);
}
