/* Base of the text iterators that split a text into segments for accessibility navigation. */
package unnamed;

public abstract class TextSegmentIterator {
    private String text;

    public void initialize(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public abstract int[] getFollowingSegment(int offset);

    public abstract int[] getPrecedingSegment(int offset);

    /** The range from start to end, or null when either is negative or they are equal. */
    protected int[] getRange(int start, int end) {
        if (start < 0 || end < 0 || start == end) {
            return null;
        }
        return new int[]{start, end};
    }
}
