/*
 * A callable that reports how many arguments it takes; the kotlin stdlib's FunctionBase supplies
 * getArity().
 */
package unnamed;

import kotlin.jvm.internal.FunctionBase;

public interface ArityProvider extends FunctionBase {}
