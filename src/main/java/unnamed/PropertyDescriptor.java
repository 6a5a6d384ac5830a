/* Describes one property; get and set go through its accessor with its index. */
package unnamed;

public final class PropertyDescriptor {
    public final String name;
    public final PropertyVisibility visibility;
    public final AnnotationDescriptor[] annotations;
    public final TypeArgument type;
    /**
     * Passed back to the accessor on every get and set, so one accessor can serve many properties
     * by index.
     */
    public final int index;
    public final PropertyAccessor accessor;

    public PropertyDescriptor(String name, PropertyVisibility visibility, AnnotationDescriptor[] annotations, TypeArgument type, int index, PropertyAccessor accessor) {
        this.name = name;
        this.visibility = visibility;
        this.annotations = annotations;
        this.type = type;
        this.index = index;
        this.accessor = accessor;
    }

    /**
     * Delegates to the accessor with this descriptor's index; owner becomes its realObject.
     */
    public Object get(Object owner) {
        return accessor.__pika$PropertyGet(owner, index);
    }

    /**
     * The value goes to the accessor as is, with no check against type or visibility.
     */
    public void set(Object owner, Object value) {
        accessor.__pika$PropertySet(owner, index, value);
    }
}
