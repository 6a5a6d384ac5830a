/*
 * The tracks of a media item: a list of track groups, compared and hashed by that list.
 */
package unnamed;

import java.util.List;

public final class k0a {
    public final List a;

    public k0a(List groups) {
        this.a = groups;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof k0a && a.equals(((k0a) obj).a));
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return a.toString();
    }
}
