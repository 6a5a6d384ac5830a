/* A function object that names the method it stands for (owner, name, JVM signature). */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class MethodReference extends FunctionReferenceImpl {
    public MethodReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
