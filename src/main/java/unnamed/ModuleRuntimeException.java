/*
 * Abstract unchecked exception whose only state is the message passed up to RuntimeException.
 */
package unnamed;

public abstract class ModuleRuntimeException
extends RuntimeException {
    public ModuleRuntimeException(String message) {
        super(message);
    }
}
