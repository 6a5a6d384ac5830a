/*
 * The proto tag of a field.
 */
package unnamed;

/**
 * Holds the tag as a plain value: tag() returns it unchanged, and toString shows it, e.g.
 * ProtoTag(tag=3).
 */
public final class ProtoTag implements ProtoFieldAnnotation {
    private final int tag;

    public ProtoTag(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public String toString() {
        return "ProtoTag(tag=" + tag + ")";
    }
}
