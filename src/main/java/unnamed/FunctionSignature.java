/*
 * Read-only view of a callable's signature, layered on n5a, including what it overrides and
 * whether it suspends.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface FunctionSignature extends n5a {
    f31 getReturnType();

    v25 getExtensionReceiver();

    List getParameters();

    Collection getOverriddenDescriptors();

    boolean isSuspend();
}
