/*
 * Unmodifiable ValueList holding a copy of the given elements in an array.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

public final class ValueArrayList extends AbstractList implements ValueList, RandomAccess {
    private final Object[] elements;

    public ValueArrayList(Collection values) {
        this.elements = values.toArray();
    }

    @Override
    public Object get(int index) {
        return elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}
