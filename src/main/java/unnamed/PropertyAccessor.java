/* Reads and writes an object's properties by index. */
package unnamed;

public interface PropertyAccessor {
    Object __pika$PropertyGet(Object realObject, int index);

    void __pika$PropertySet(Object realObject, int index, Object value);
}
