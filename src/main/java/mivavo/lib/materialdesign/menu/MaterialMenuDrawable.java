/*
 * Draws the icon from plain lines on one Paint. The constructor fixes colour, stroke width and a
 * 24dp size. setIconState switches shape and asks for a redraw, and draw places the lines as
 * fractions of the current bounds, so the icon scales with whatever bounds it is given.
 */
package mivavo.lib.materialdesign.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's menu icon, drawn in code in one colour: three bars (BURGER) or a back arrow
 * (ARROW), with lines as wide as its Stroke.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        /**
         * Widths are in dp; at density 2, REGULAR becomes 6 px.
         */
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        // Line width in dp
        private final int width;

        Stroke(int width) {
            this.width = width;
        }
    }

    public enum IconState {
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 the intrinsic size is 72 px square.
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Converts the dp width to pixels: THIN at density 2 gives a 4 px line.
        paint.setStrokeWidth(stroke.width * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        // invalidateSelf asks the drawable's callback, usually the hosting view, to redraw with
        // the new shape.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The lines sit 20% in from each side and 30% in from top and bottom. For 72 px bounds at
        // the origin, they run from x 14.4 to 57.6, with the top at 21.6, the bottom at 50.4 and
        // the middle at 36.
        float left = b.left + b.width() * 0.2f;
        float right = b.right - b.width() * 0.2f;
        float top = b.top + b.height() * 0.3f;
        float bottom = b.bottom - b.height() * 0.3f;
        float middle = b.exactCenterY();
        canvas.drawLine(left, middle, right, middle, paint);
        if (iconState == IconState.BURGER) {
            canvas.drawLine(left, top, right, top, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
        } else {
            // Two strokes go from the middle bar's left end to the centre column at top and at
            // bottom, forming a left-pointing head.
            canvas.drawLine(left, middle, b.exactCenterX(), top, paint);
            canvas.drawLine(left, middle, b.exactCenterX(), bottom, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Anti-aliased lines leave transparent pixels around them, so the drawable cannot report
        // itself as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
