/*
 * Creates the model for a requested model class.
 */
package unnamed;

public interface ModelFactory {
    Model create(Class type);
}
