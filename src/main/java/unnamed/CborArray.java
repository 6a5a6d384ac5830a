/*
 * Immutable CBOR array value that stores its child values and computes its nesting depth once, at
 * construction, rejecting arrays nested too deeply. Ordering, equality, hashing and text form all
 * walk the children in list order.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class CborArray extends CborValue {
    public final ValueList items;
    /**
     * 1 plus the largest child depth; an empty array has depth 1.
     */
    public final int depth;

    public CborArray(ValueArrayList values) throws CborException {
        // Throws NullPointerException at once on a null list.
        values.getClass();
        this.items = values;
        int maxDepth = 0;
        int i = 0;
        while (true) {
            ValueList list = this.items;
            if (i >= list.size()) {
                break;
            }
            int childDepth = ((CborValue) list.get(i)).getDepth();
            if (maxDepth < childDepth) {
                maxDepth = childDepth;
            }
            i++;
        }
        // Example: children of depth 1 and 3 give depth 4, the highest allowed; one more level of
        // nesting throws.
        int depth = maxDepth + 1;
        this.depth = depth;
        if (depth > 4) {
            throw new CborException("Exceeded cutoff limit for max depth of cbor value");
        }
    }

    @Override
    public final int getMajorType() {
        return CborValue.majorType((byte) -128);
    }

    @Override
    public final int getDepth() {
        return this.depth;
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders by major type first, then by element count, then element by element, so any
        // one-element array sorts before any two-element array whatever the contents.
        CborValue other = (CborValue) obj;
        int otherType = other.getMajorType();
        int type = CborValue.majorType((byte) -128);
        if (type != otherType) {
            return type - other.getMajorType();
        }
        // Reached only when the major types match.
        ValueList otherItems = ((CborArray) other).items;
        ValueList ownItems = this.items;
        if (ownItems.size() != otherItems.size()) {
            return ownItems.size() - otherItems.size();
        }
        for (int i = 0; i < ownItems.size(); i++) {
            int result = ((CborValue) ownItems.get(i)).compareTo(otherItems.get(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || CborArray.class != obj.getClass()) {
            return false;
        }
        CborArray cborArray = (CborArray) obj;
        return this.items.equals(cborArray.items);
    }

    @Override
    public final int hashCode() {
        // Mixes the major type with the list's own hash, in line with equals, which compares the
        // lists.
        return Arrays.hashCode(new Object[]{Integer.valueOf(CborValue.majorType((byte) -128)), this.items});
    }

    @Override
    public final String toString() {
        // An empty array prints as []; otherwise each child goes on its own line indented two
        // spaces, with the child's own line breaks re-indented so nesting shows.
        ValueList list = this.items;
        if (list.isEmpty()) {
            return "[]";
        }
        ArrayList lines = new ArrayList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            lines.add(((CborValue) list.get(i)).toString().replace("\n", "\n  "));
        }
        StringBuilder sb = new StringBuilder("[\n  ");
        Iterator it = lines.iterator();
        try {
            if (it.hasNext()) {
                ((Appendable) sb).append(Texts.asSequence(it.next()));
                while (it.hasNext()) {
                    ((Appendable) sb).append(",\n  ");
                    ((Appendable) sb).append(Texts.asSequence(it.next()));
                }
            }
        } catch (IOException e) {
            Failures.raise(e);
            return null;
        }
        // Example: children printing 1 and 2 give the text [\n  1,\n  2\n].
        sb.append("\n]");
        return sb.toString();
    }
}
