/* A function of five arguments. */
package unnamed;

import kotlin.jvm.functions.Function5;

public interface FiveArgFunction extends Function5 {
}
