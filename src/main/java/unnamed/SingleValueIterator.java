/*
 * Iterator over exactly one stored value: hasNext turns false once next has returned it.
 */
package unnamed;

public final class SingleValueIterator extends KindedIterator {
    public final Object value;
    public boolean consumed;

    public SingleValueIterator(Object value) {
        super(4);
        this.value = value;
    }

    @Override
    public final boolean hasNext() {
        return !this.consumed;
    }

    @Override
    public final Object next() {
        if (!this.consumed) {
            this.consumed = true;
            return this.value;
        }
        // A second next call goes to IterationErrors.noSuchElement, which throws.
        IterationErrors.noSuchElement();
        return null;
    }
}
