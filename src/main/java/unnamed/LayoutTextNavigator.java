/*
 * Splits laid-out text into page-sized ranges. A page is the rounded height of the node's bounds
 * in the root. getPrecedingSegment returns a range that starts at the given offset and runs down
 * one page height. getFollowingSegment returns a range that ends at the offset and starts one page
 * height above it. Both read line positions from layoutResult.paragraphs and snap the far end to a
 * line edge through findLineBoundary. The node and layoutResult fields must be set before either
 * method is called, or NullGuards.throwUninitialized is reached.
 */
package unnamed;

public final class LayoutTextNavigator extends TextSegmentIterator {

    public static final TextFlowDirection LTR_DIRECTION = TextFlowDirection.Ltr;
    public static final TextFlowDirection RTL_DIRECTION = TextFlowDirection.Rtl;
    public static LayoutTextNavigator instance;
    public TextLayout layoutResult;
    public SemanticNode node;

    @Override
    public final int[] getPrecedingSegment(int offset) {
        // Empty text, or an offset at or past the end, has no range to give, so null is returned.
        if (getText().length() > 0 && offset < getText().length()) {
            int pageHeight;
            try {
                SemanticNode semanticNode = this.node;
                if (semanticNode == null) {
                    NullGuards.throwUninitialized("node");
                    throw null;
                }
                BoundsRect bounds = semanticNode.boundsInRoot();
                pageHeight = Math.round(bounds.bottom - bounds.top);
            } catch (IllegalStateException unused) {
                return null;
            }
            // Negative offsets are clamped to 0 so lineForOffset always gets a valid index.
            if (offset <= 0) {
                offset = 0;
            }
            TextLayout layout = this.layoutResult;
            if (layout == null) {
                NullGuards.throwUninitialized("layoutResult");
                throw null;
            }
            int lineForOffset = layout.paragraphs.lineForOffset(offset);
            TextLayout layout2 = this.layoutResult;
            if (layout2 == null) {
                NullGuards.throwUninitialized("layoutResult");
                throw null;
            }
            // Example: an offset on a line whose top is 120, with a page height of 400, gives
            // nextTop 520.
            float nextTop = layout2.paragraphs.lineTop(lineForOffset) + pageHeight;
            TextLayout layout3 = this.layoutResult;
            if (layout3 == null) {
                NullGuards.throwUninitialized("layoutResult");
                throw null;
            }
            ParagraphsLayout paragraphs = layout3.paragraphs;
            float lastLineTop = paragraphs.lineTop(paragraphs.lineCount - 1);
            int endLine;
            TextLayout layout4 = this.layoutResult;
            // Before nextTop reaches the last line's top, the line at that position is used;
            // otherwise lineCount is used. Both are decremented below, so the end line is either
            // the one just above nextTop or the final line.
            if (nextTop < lastLineTop) {
                if (layout4 == null) {
                    NullGuards.throwUninitialized("layoutResult");
                    throw null;
                }
                endLine = layout4.paragraphs.lineForVerticalPosition(nextTop);
            } else {
                if (layout4 == null) {
                    NullGuards.throwUninitialized("layoutResult");
                    throw null;
                }
                endLine = layout4.paragraphs.lineCount;
            }
            endLine--;
            // With LTR_DIRECTION on a left-to-right line, findLineBoundary gives the line's last
            // character, so the added one makes the range end exclusive.
            return getRange(offset, findLineBoundary(endLine, LTR_DIRECTION) + 1);
        }
        return null;
    }

    @Override
    public final int[] getFollowingSegment(int offset) {
        // Offset 0 has nothing before it and empty text has nothing at all, so both yield null.
        if (getText().length() > 0 && offset > 0) {
            int pageHeight;
            try {
                SemanticNode semanticNode = this.node;
                if (semanticNode == null) {
                    NullGuards.throwUninitialized("node");
                    throw null;
                }
                BoundsRect bounds = semanticNode.boundsInRoot();
                pageHeight = Math.round(bounds.bottom - bounds.top);
            } catch (IllegalStateException unused) {
                return null;
            }
            int length = getText().length();
            // An offset past the end is clamped to the text length.
            if (length <= offset) {
                offset = length;
            }
            TextLayout layout = this.layoutResult;
            if (layout == null) {
                NullGuards.throwUninitialized("layoutResult");
                throw null;
            }
            int lineForOffset = layout.paragraphs.lineForOffset(offset);
            TextLayout layout2 = this.layoutResult;
            if (layout2 == null) {
                NullGuards.throwUninitialized("layoutResult");
                throw null;
            }
            // Example: a line top of 900 and a page height of 400 give previousTop 500. A value at
            // or below zero means the page reaches the first line, so startLine is 0.
            float previousTop = layout2.paragraphs.lineTop(lineForOffset) - pageHeight;
            int startLine;
            if (previousTop > 0.0f) {
                TextLayout layout3 = this.layoutResult;
                if (layout3 == null) {
                    NullGuards.throwUninitialized("layoutResult");
                    throw null;
                }
                startLine = layout3.paragraphs.lineForVerticalPosition(previousTop);
            } else {
                startLine = 0;
            }
            // When the offset is the very end of the text and the start line is above the current
            // line, the start moves down one line. The start line's RTL boundary then becomes the
            // range start.
            return getRange(findLineBoundary(offset == getText().length() && startLine < lineForOffset ? startLine + 1 : startLine, RTL_DIRECTION), offset);
        }
        return null;
    }

    /**
     * Returns the start index of lineIndex when that line's paragraph direction differs from
     * direction. Otherwise it returns lineEnd(lineIndex, false) minus one, the line's last
     * character. So RTL_DIRECTION on a left-to-right line yields its first character, and
     * LTR_DIRECTION yields its last.
     */
    public final int findLineBoundary(int lineIndex, final TextFlowDirection direction) {
        TextLayout layout = this.layoutResult;
        if (layout == null) {
            NullGuards.throwUninitialized("layoutResult");
            throw null;
        }
        if (direction != layout.paragraphDirection(layout.lineStart(lineIndex))) {
            TextLayout layout2 = this.layoutResult;
            if (layout2 == null) {
                NullGuards.throwUninitialized("layoutResult");
                throw null;
            }
            return layout2.lineStart(lineIndex);
        }
        TextLayout layout3 = this.layoutResult;
        if (layout3 == null) {
            NullGuards.throwUninitialized("layoutResult");
            throw null;
        }
        return layout3.paragraphs.lineEnd(lineIndex, false) - 1;
    }
}
