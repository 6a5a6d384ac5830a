/*
 * Read-only view of a callable's signature, layered on CallableMemberDescriptor, including what it
 * overrides and whether it suspends.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ReceiverParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public interface FunctionSignature extends CallableMemberDescriptor {
    KotlinType getReturnType();

    ReceiverParameterDescriptor getExtensionReceiver();

    List getParameters();

    Collection getOverriddenDescriptors();

    boolean isSuspend();
}
