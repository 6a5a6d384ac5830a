/*
 * Walks integers from start toward end in fixed steps, boxing each one for the Iterator interface.
 * pending tracks whether a value is left, and next holds the value the next call will return.
 */
package unnamed;

import java.util.Iterator;

public final class IntRangeIterator implements Iterator, ReadOnlyIteratorMarker {
    public final int step;
    public final int end;
    public boolean pending;
    public int next;

    @Override
    public boolean hasNext() {
        return pending;
    }

    @Override
    public Object next() {
        return Integer.valueOf(nextInt());
    }

    // Returns the current value; the last value clears the pending flag.
    public int nextInt() {
        int value = next;
        // With start 1, end 3 and step 1, the calls return 1, 2 and 3; returning 3 clears pending.
        if (value != end) {
            next = step + value;
        } else {
            // A call after the last value is reported through IterationErrors.noSuchElement.
            if (!pending) {
                IterationErrors.noSuchElement();
                return 0;
            }
            pending = false;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean nonEmpty = false;
        // A start that lies past end in the step's direction, such as start 5, end 1, step 1,
        // makes an empty iterator.
        if (step > 0 ? start <= end : start >= end) {
            nonEmpty = true;
        }
        this.pending = nonEmpty;
        this.next = !nonEmpty ? end : start;
    }
}
