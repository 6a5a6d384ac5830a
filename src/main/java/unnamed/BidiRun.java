/*
 * Immutable value for a text run from start to end with a right-to-left flag, compared, hashed and
 * printed by all three fields.
 */
package unnamed;

public final class BidiRun {
    public final int end;
    public final boolean isRtl;
    public final int start;

    public BidiRun(int start, int end, boolean isRtl) {
        this.start = start;
        this.end = end;
        this.isRtl = isRtl;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BidiRun)) {
            return false;
        }
        BidiRun bidiRun = (BidiRun) obj;
        return this.start == bidiRun.start && this.end == bidiRun.end && this.isRtl == bidiRun.isRtl;
    }

    public final int hashCode() {
        // start times 31 is combined with end through StringFormatter.mixHash, then the isRtl hash
        // is added. These are exactly the fields equals compares, so equal runs hash alike.
        return Boolean.hashCode(this.isRtl) + StringFormatter.mixHash(this.end, Integer.hashCode(this.start) * 31, 31);
    }

    public final String toString() {
        return CommonUtils.finishString(StringFormatter.builder("BidiRun(start=", this.start, ", end=", this.end, ", isRtl="), this.isRtl, ")");
    }
}
