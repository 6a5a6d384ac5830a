/*
 * Renders references to callables as text, the way the kotlin stdlib prints lambdas without
 * kotlin-reflect: their function type, e.g. Function1<java.lang.Object, java.lang.Object>.
 */
package unnamed;

import kotlin.jvm.internal.ReflectionFactory;

public final class ClassRefs {
    public static final ClassRefs factory = new ClassRefs();

    public String render(ArityProvider reference) {
        return new ReflectionFactory().renderLambdaToString(reference);
    }
}
