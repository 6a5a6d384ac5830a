/* Describes one function of a described class. */
package unnamed;

public class FunctionDescriptor {
    public FunctionDescriptor() {
    }
}
