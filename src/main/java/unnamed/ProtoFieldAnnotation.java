/*
 * Marks a field as a proto field with the given tag.
 */
package unnamed;

public interface ProtoFieldAnnotation {
    int tag();
}
