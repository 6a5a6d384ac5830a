/*
 * Renders references to callables as text, the way the kotlin stdlib prints lambdas.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;

public final class ClassRefs {
    public static final ClassRefs factory = new ClassRefs();

    public String render(ArityProvider reference) {
        return Reflection.renderLambdaToString(reference);
    }
}
