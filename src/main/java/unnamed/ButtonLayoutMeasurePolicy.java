/*
 * Measure policy with two layouts chosen by kind. Kind 0 sizes a LeadingButton and TrailingButton
 * child side by side, with factor as the gap. Any other kind spreads the plain children around a
 * circle whose radius is factor times the max height, and measures optional Selector and
 * InnerCircle children separately. Both return scope.layout with no alignment lines and a
 * placement object that positions the measured children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ButtonLayoutMeasurePolicy implements LayoutMeasurePolicy {
    public final int kind;
    public final float factor;

    public ButtonLayoutMeasurePolicy(float factor, int kind) {
        this.kind = kind;
        this.factor = factor;
    }

    @Override // unnamed.LayoutMeasurePolicy
    public final LayoutMeasureResult measure(LayoutMeasureScope scope, List list, long constraints) {
        EmptyAlignmentMap emptyLines = EmptyAlignmentMap.INSTANCE;
        switch (this.kind) {
            case 0:
                // The outer loop finds the first LeadingButton and the inner loop the first
                // TrailingButton. If either is absent, the noSuchElement result is thrown.
                int leadingSearchCount = list.size();
                for (int i = 0; i < leadingSearchCount; i++) {
                    LayoutMeasurable leading = (LayoutMeasurable) list.get(i);
                    if (NullGuards.valuesEqual(LayoutIds.layoutIdOf(leading), "LeadingButton")) {
                        int trailingSearchCount = list.size();
                        for (int j = 0; j < trailingSearchCount; j++) {
                            LayoutMeasurable trailing = (LayoutMeasurable) list.get(j);
                            if (NullGuards.valuesEqual(LayoutIds.layoutIdOf(trailing), "TrailingButton")) {
                                int spacing = scope.roundToPx(this.factor);
                                // Trailing is sized first at its max intrinsic width for the max
                                // height, so the leading button gets the width that remains.
                                int trailingWidth = trailing.maxIntrinsicWidth(ConstraintsUtil.maxHeight(constraints));
                                // Row height is the taller of both intrinsic heights, clamped to
                                // constraints. Leading's height is taken for the max width left
                                // after trailing width plus spacing.
                                int height = ConstraintsOps.constrainHeight(Math.max(leading.intrinsicHeight(IntMath.remaining(ConstraintsUtil.maxWidth(constraints), trailingWidth + spacing)), trailing.intrinsicHeight(trailingWidth)), constraints);
                                // Both buttons are measured with the row height passed as both
                                // height arguments of the copied constraints, so they share one
                                // height.
                                LayoutPlaceable trailingPlaceable = trailing.measure(ConstraintsUtil.copy(constraints, 0, 0, height, height, 2));
                                // Leading's constraints are offset by minus (trailing width plus
                                // spacing), keeping it out of the trailing button's space.
                                LayoutPlaceable leadingPlaceable = leading.measure(ConstraintsUtil.copy(ConstraintsOps.offset(-(trailingPlaceable.width + spacing), 0, 2, constraints), 0, 0, height, height, 2));
                                // Example: leading 200, trailing 80 and spacing 8 give 288, which
                                // is then clamped to the constraints.
                                int totalWidth = leadingPlaceable.width + trailingPlaceable.width + spacing;
                                int maxHeight = Math.max(leadingPlaceable.height, trailingPlaceable.height);
                                int layoutWidth = ConstraintsOps.constrainWidth(totalWidth, constraints);
                                int layoutHeight = ConstraintsOps.constrainHeight(maxHeight, constraints);
                                return scope.layout(layoutWidth, layoutHeight, emptyLines, new ButtonRowPlacement(leadingPlaceable, layoutHeight, trailingPlaceable, spacing));
                            }
                        }
                        throw CommonUtils.noSuchElement("Collection contains no element matching the predicate.");
                    }
                }
                throw CommonUtils.noSuchElement("Collection contains no element matching the predicate.");
            default:
                float radius = this.factor * ConstraintsUtil.maxHeight(constraints);
                // This single copy of constraints is used to measure every child on the circle.
                long childConstraints = ConstraintsUtil.copy(constraints, 0, 0, 0, 0, 10);
                ClockFaceLayoutId innerCircle = ClockFaceLayoutId.InnerCircle;
                ClockFaceLayoutId selector = ClockFaceLayoutId.Selector;
                ArrayList items = new ArrayList(list.size());
                int childCount = list.size();
                for (int i = 0; i < childCount; i++) {
                    Object child = list.get(i);
                    LayoutMeasurable measurable = (LayoutMeasurable) child;
                    // Plain items are every child that is neither Selector nor InnerCircle. They
                    // are measured in list order and placed around the circle.
                    if (LayoutIds.layoutIdOf(measurable) != selector && LayoutIds.layoutIdOf(measurable) != innerCircle) {
                        items.add(child);
                    }
                }
                ArrayList placeables = new ArrayList(items.size());
                int itemCount = items.size();
                for (int i = 0; i < itemCount; i++) {
                    placeables.add(((LayoutMeasurable) items.get(i)).measure(childConstraints));
                }
                // Only the first Selector and the first InnerCircle are used. Further children
                // with those ids are neither measured nor placed.
                Object selectorChild = null;
                int searchCount = list.size();
                for (int i = 0; i < searchCount; i++) {
                    Object candidate = list.get(i);
                    if (LayoutIds.layoutIdOf((LayoutMeasurable) candidate) == selector) {
                        selectorChild = candidate;
                        break;
                    }
                }
                LayoutMeasurable selectorMeasurable = (LayoutMeasurable) selectorChild;
                Object innerChild = null;
                int innerSearchCount = list.size();
                for (int i = 0; i < innerSearchCount; i++) {
                    Object candidate = list.get(i);
                    if (LayoutIds.layoutIdOf((LayoutMeasurable) candidate) == innerCircle) {
                        innerChild = candidate;
                        break;
                    }
                }
                LayoutMeasurable innerMeasurable = (LayoutMeasurable) innerChild;
                // full circle divided evenly between the measured items
                float angleStep = 6.2831855f / placeables.size();
                // Example: 12 items give a step of about 0.5236 radians (30 degrees). Selector and
                // InnerCircle are optional, and a missing one reaches ClockFacePlacement as a null
                // placeable.
                LayoutPlaceable selectorPlaceable = selectorMeasurable != null ? selectorMeasurable.measure(childConstraints) : null;
                LayoutPlaceable innerPlaceable = innerMeasurable != null ? innerMeasurable.measure(childConstraints) : null;
                // The layout size comes from the constraints alone, not from the children's
                // measured sizes.
                return scope.layout(ConstraintsUtil.layoutWidth(constraints), ConstraintsUtil.layoutHeight(constraints), emptyLines, new ClockFacePlacement(selectorPlaceable, placeables, innerPlaceable, constraints, radius, angleStep));
        }
    }
}
