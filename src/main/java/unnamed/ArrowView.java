/*
 * Draws a small non-interactive cursor icon whose shape follows the style field. The constructor
 * sizes a square of 40 units times scale and shifts the view up and left by that size. onDraw
 * moves the origin to the square's center, scales the canvas, and builds the chosen shape in one
 * reused Path, filling it dark and outlining it white.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class ArrowView extends View {
    public final float scale;
    public final int iconSize;
    public final float center;
    public CursorShape style = CursorShape.ARROW;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Path iconPath;

    public ArrowView(Context context, float scale) {
        super(context);
        this.scale = scale;
        // The size is in rounded pixels and is never below 1, so scale 1.5 gives 60 and a center
        // of 30.
        this.iconSize = Math.max(1, kotlin.math.MathKt.roundToInt(scale * 40.0f));
        this.center = this.iconSize * 0.5f;

        // The fill starts opaque black.
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        this.fillPaint = fillPaint;

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is opaque white, with round joins and caps so the segment ends look smooth.
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(1.4f);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint = strokePaint;

        this.iconPath = new Path();
        setClickable(false);
        setFocusable(false);
        // Scaling or rotating the view turns it about the icon center rather than the corner.
        setPivotX(this.center);
        setPivotY(this.center);
        setTranslationX(-this.iconSize);
        setTranslationY(-this.iconSize);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);
        canvas.save();
        // Shape coordinates are unscaled units with the origin at the center, so the arrow's tip
        // sits at the center. With scale 1.5, the point (11.2, 10.9) lands at about (46.8, 46.4)
        // px.
        canvas.translate(this.center, this.center);
        canvas.scale(this.scale, this.scale);
        // Stroke width is in scaled units, so the outline ends up 1.4 times scale pixels wide.
        this.strokePaint.setStrokeWidth(1.4f);
        // The Path is reused across frames and must be cleared, or earlier shapes would be drawn
        // again.
        this.iconPath.reset();

        switch (this.style.ordinal()) {
            case 0: // arrow pointer
                // The fill is reset to black here because the circle styles leave the fill paint
                // dark grey.
                this.fillPaint.setColor(Color.BLACK);
                this.iconPath.moveTo(0.0f, 0.0f);
                this.iconPath.lineTo(0.0f, 15.5f);
                this.iconPath.lineTo(3.8f, 12.0f);
                this.iconPath.lineTo(6.8f, 18.0f);
                this.iconPath.lineTo(9.0f, 16.9f);
                this.iconPath.lineTo(6.0f, 10.9f);
                this.iconPath.lineTo(11.2f, 10.9f);
                this.iconPath.close();
                canvas.drawPath(this.iconPath, this.fillPaint);
                canvas.drawPath(this.iconPath, this.strokePaint);
                break;
            case 1: // text I-beam
                // Each moveTo starts a separate stroke, so the top bar, the stem and the bottom
                // bar are three lines drawn only as an outline.
                this.iconPath.moveTo(-3.0f, -8.0f);
                this.iconPath.lineTo(3.0f, -8.0f);
                this.iconPath.moveTo(0.0f, -8.0f);
                this.iconPath.lineTo(0.0f, 8.0f);
                this.iconPath.moveTo(-3.0f, 8.0f);
                this.iconPath.lineTo(3.0f, 8.0f);
                canvas.drawPath(this.iconPath, this.strokePaint);
                break;
            case 2: // filled circle
                this.fillPaint.setColor(Color.argb(224, 20, 20, 20));
                canvas.drawCircle(0.0f, 0.0f, 5.5f, this.fillPaint);
                canvas.drawCircle(0.0f, 0.0f, 5.5f, this.strokePaint);
                break;
            case 3: // horizontal double arrow
                this.iconPath.moveTo(-9.0f, 0.0f);
                this.iconPath.lineTo(9.0f, 0.0f);
                this.iconPath.moveTo(-5.0f, -3.5f);
                this.iconPath.lineTo(-9.0f, 0.0f);
                this.iconPath.lineTo(-5.0f, 3.5f);
                this.iconPath.moveTo(5.0f, -3.5f);
                this.iconPath.lineTo(9.0f, 0.0f);
                this.iconPath.lineTo(5.0f, 3.5f);
                canvas.drawPath(this.iconPath, this.strokePaint);
                break;
            case 4: // vertical double arrow
                this.iconPath.moveTo(0.0f, -9.0f);
                this.iconPath.lineTo(0.0f, 9.0f);
                this.iconPath.moveTo(-3.5f, -5.0f);
                this.iconPath.lineTo(0.0f, -9.0f);
                this.iconPath.lineTo(3.5f, -5.0f);
                this.iconPath.moveTo(-3.5f, 5.0f);
                this.iconPath.lineTo(0.0f, 9.0f);
                this.iconPath.lineTo(3.5f, 5.0f);
                canvas.drawPath(this.iconPath, this.strokePaint);
                break;
            case 5: // filled circle
                this.fillPaint.setColor(Color.argb(224, 20, 20, 20));
                canvas.drawCircle(0.0f, 0.0f, 5.5f, this.fillPaint);
                canvas.drawCircle(0.0f, 0.0f, 5.5f, this.strokePaint);
                break;
            default:
                AssertionHelper.fail();
                return;
        }
        // Undoes the translate and the scale so later drawing on this canvas is unaffected.
        canvas.restore();
    }
}
