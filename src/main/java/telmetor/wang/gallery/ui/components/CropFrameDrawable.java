/*
 * Draws a crop frame: a thin white rectangle inset half a corner size from its bounds, plus thick
 * white L-shaped marks at its four corners. setBounds widens any rectangle it is given by that
 * half size, so the thin rectangle lands on the rectangle passed in and the marks straddle its
 * corners. The corner size is 50 dp, converted to pixels on every call.
 */
package telmetor.wang.gallery.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CropFrameDrawable extends Drawable {
    private int cornerSizeDp = 50;
    private Paint mBorderPaint;
    private Paint mCornerPaint;
    private Context context;

    public CropFrameDrawable(Context context) {
        mBorderPaint = new Paint();
        mCornerPaint = new Paint();
        mBorderPaint.setARGB(200, 50, 50, 50);
        mBorderPaint.setStrokeWidth(1);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        // setColor replaces the ARGB values set above, so both paints end up opaque white. The
        // corner paint's 7 px stroke is what the 3.5 px offsets in draw allow for.
        mBorderPaint.setColor(Color.WHITE);
        mCornerPaint.setARGB(200, 50, 50, 50);
        mCornerPaint.setStrokeWidth(7);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setAntiAlias(true);
        mCornerPaint.setColor(Color.WHITE);
        this.context = context;
    }

    /**
     * getCornerSize and getCornerLength return the same 50 dp in pixels; CropAreaView uses them as
     * the width and height of its corner hit boxes.
     */
    public int getCornerSize() {
        return dpToPx(context, cornerSizeDp);
    }

    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getCornerLength() {
        return dpToPx(context, cornerSizeDp);
    }

    @Override
    public void draw(Canvas canvas) {
        int left = getBounds().left;
        int top = getBounds().top;
        int right = getBounds().right;
        int bottom = getBounds().bottom;
        // With 100 px corners the half size is 50, so this rectangle sits exactly on the rectangle
        // that was given to setBounds.
        canvas.drawRect(new Rect(left + getCornerSize() / 2, top + getCornerSize() / 2, right -
                getCornerSize() / 2, bottom - getCornerSize() / 2), mBorderPaint);

        // Each mark is a horizontal and a vertical stroke meeting at the inner rectangle's corner.
        // One of the two strokes extends 3.5 px, half the stroke width, past that point so the
        // strokes join squarely. With 100 px corners, this top-left horizontal runs from 3.5 px
        // outside the corner to 42 px inside it, and the vertical runs 30 px.
        canvas.drawLine(left + getCornerSize() / 2 - 3.5f, top + getCornerSize() / 2, left - 8 +
                getCornerSize(), top + getCornerSize() / 2, mCornerPaint);
        canvas.drawLine(left + getCornerSize() / 2, top + getCornerSize() / 2, left + getCornerSize() / 2,
                top + getCornerSize() / 2 + 30, mCornerPaint);

        canvas.drawLine(right - getCornerSize() + 8, top + getCornerSize() / 2, right - getCornerSize() /
                2, top + getCornerSize() / 2, mCornerPaint);
        canvas.drawLine(right - getCornerSize() / 2, top + getCornerSize() / 2 - 3.5f,
                right - getCornerSize() / 2, top + getCornerSize() / 2 + 30, mCornerPaint);

        canvas.drawLine(left + getCornerSize() / 2 - 3.5f,
                bottom - getCornerSize() / 2, left - 8 + getCornerSize(), bottom - getCornerSize() / 2, mCornerPaint);
        canvas.drawLine(left + getCornerSize() / 2, bottom - getCornerSize() / 2,
                left + getCornerSize() / 2, bottom - getCornerSize() / 2 - 30, mCornerPaint);

        canvas.drawLine(right - getCornerSize() + 8, bottom - getCornerSize() / 2,
                right - getCornerSize() / 2, bottom - getCornerSize() / 2, mCornerPaint);
        canvas.drawLine(right - getCornerSize() / 2, bottom - getCornerSize() / 2 - 30,
                right - getCornerSize() / 2, bottom - getCornerSize() / 2 + 3.5f, mCornerPaint);
    }

    /**
     * Alpha and colour filters are ignored; the paints keep the settings made in the constructor.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Only this Rect overload widens the bounds; the inherited four-int setBounds applies its
     * values unchanged.
     */
    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(new Rect(bounds.left - getCornerSize() / 2, bounds.top - getCornerSize() / 2,
                bounds.right + getCornerSize() / 2, bounds.bottom + getCornerSize() / 2));
    }

}
