/*
 * A view that fits a background drawable into its centre, dims everything outside a crop rectangle
 * and draws a CropFrameDrawable frame on that rectangle. One finger can drag a corner to resize
 * the rectangle or drag the interior to move it. onMeasure records the size and, when no
 * background is set, supplies a blue one. onDraw then runs updateLayout: its first pass centres
 * the image and crop rectangles, and its later passes push cropRect back inside the view.
 * onTouchEvent edits cropRect and calls invalidate, so clamping happens at the next draw, and
 * getCropArea reports cropRect as fractions of the view size.
 */
package telmetor.wang.gallery.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropAreaView extends View {
    protected Context context;
    protected Drawable background;
    protected CropFrameDrawable frame;

    private float lastX = 0;
    private float lastY = 0;
    /**
     * Hit codes that getTouchHandle returns and dragMode keeps; getTouchHandle never returns
     * noHit, which only marks that no drag is active.
     */
    private final int topLeftHit = 1;
    private final int topRightHit = 2;
    private final int bottomLeftHit = 3;
    private final int bottomRightHit = 4;
    private final int insideHit = 5;
    private final int outsideHit = 6;
    private final int noHit = 7;
    /**
     * Set on ACTION_DOWN and read on each move to decide which edges of cropRect follow the
     * finger.
     */
    public int dragMode = noHit;
    /**
     * Width over height of the background, computed on the first layout pass; it is 0 until then.
     */
    protected float aspectRatio = 0;

    /**
     * Touch states: one finger, the first event with several fingers, and the events after it.
     */
    private final int singleTouch = 1;
    private final int startZoom = 2;
    private final int zoom = 3;

    protected Rect fitRect = new Rect();
    protected Rect imageRect = new Rect();
    /**
     * Crop rectangle in view pixels, shared by touch handling, layout clamping and getCropArea.
     */
    protected Rect cropRect = new Rect();
    private int viewWidth;
    private int viewHeight;
    /**
     * True until the first updateLayout pass has set up fitRect, imageRect and cropRect; nothing
     * in this class sets it back to true.
     */
    protected boolean layoutPending = true;
    private int touchState = singleTouch;

    /**
     * Whether the latest interior drag point was still inside cropRect; moves are applied only
     * while it is.
     */
    private boolean touchInside = true;

    public CropAreaView(Context context) {
        super(context);
        initView(context);
    }

    public CropAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CropAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("NewApi")
    private void initView(Context context) {
        this.context = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Needed for setLayerType
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        frame = new CropFrameDrawable(context);
    }

    /**
     * Each corner hit box is cornerSize wide and cornerLength tall and sits inside the frame's
     * bounds, which extend half a corner size beyond cropRect. With 100 px corners, the top-left
     * box therefore spans 50 px on either side of cropRect's corner. Corners are tested top-left,
     * top-right, bottom-left, bottom-right, so on a small rectangle with overlapping boxes the
     * earlier corner wins. Any other point within the frame bounds, including the margin around
     * cropRect, counts as inside.
     */
    public int getTouchHandle(int x, int y) {
        Rect rect = frame.getBounds();
        int cornerSize = frame.getCornerSize();
        int cornerLength = frame.getCornerLength();
        if (rect.left <= x && x < rect.left + cornerSize && rect.top <= y && y < rect.top + cornerLength) {
            return topLeftHit;
        } else if (rect.right - cornerSize <= x && x < rect.right && rect.top <= y && y < rect.top + cornerLength) {
            return topRightHit;
        } else if (rect.left <= x && x < rect.left + cornerSize && rect.bottom - cornerLength <= y && y < rect.bottom) {
            return bottomLeftHit;
        } else if (rect.right - cornerSize <= x && x < rect.right && rect.bottom - cornerLength <= y
                && y < rect.bottom) {
            return bottomRightHit;
        } else if (rect.contains(x,y)) {
            return insideHit;
        } else {
            return outsideHit;
        }
    }

    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel; for example, 50
     * dp at density 2.625 gives 131.75, which becomes 131.
     */
    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected void updateLayout() {
        if (layoutPending) {
            // Runs only while layoutPending is set. The background is scaled by screen density,
            // shrunk to fit the height and then the width, and centred. For a 400 by 200 drawable
            // at density 2 in a 1080 by 1500 view, the scaled size is 800.5 by 400.5, dw is 800,
            // dh is 800/2 = 400, and fitRect runs from 140,550 to 940,950.
            aspectRatio = (float) background.getIntrinsicWidth() / (float) background.getIntrinsicHeight();

            final float density = context.getResources().getDisplayMetrics().density;

            float scaledWidth = density * background.getIntrinsicWidth() + 0.5f;
            float scaledHeight = density * background.getIntrinsicHeight() + 0.5f;
            int dw = (int) scaledWidth;

            if (scaledHeight > getHeight()) {
                // Scales the width by the same factor that brings the height down to the view
                // height, which keeps the aspect ratio.
                dw = (int) (scaledWidth * (getHeight() / scaledHeight));
            }

            dw = Math.min(getWidth(), dw);
            int dh = (int) (dw / aspectRatio);

            int left = (getWidth() - dw) / 2;
            int top = (getHeight() - dh) / 2;

            fitRect.set(left, top, left + dw, top + dh);
            imageRect.set(fitRect);
            // viewWidth and viewHeight hold the measured pixel size and are multiplied by density
            // here. At density 2, a 1080 by 1500 view gives 2160 by 3000. The width cap then
            // yields 1080 by 1500*1080/1080 = 1500, the height cap passes, and the crop rectangle
            // covers the whole view.
            dw = dpToPx(context, viewWidth);
            dh = dpToPx(context, viewHeight);

            if (dw > getWidth()) {
                dw = getWidth();
                dh = viewHeight * dw / viewWidth;
            }

            if (dh > getHeight()) {
                dh = getHeight();
                dw = viewWidth * dh / viewHeight;
            }
            int x = (getWidth() - dw) / 2;
            int y = (getHeight() - dh) / 2;
            cropRect.set(x, y, x + dw, y + dh);
            layoutPending = false;
        } else {
            // On later passes, lastX and lastY hold the latest touch point. A point inside the
            // frame bounds means the rectangle was being moved, so it is shifted back whole;
            // otherwise it was being resized, and the overhanging sides are trimmed.
            if (getTouchHandle((int) lastX, (int) lastY) == insideHit) {
                // moving: shift the rect back inside the view, keeping its size
                if (cropRect.left < 0) {
                    // width() is read before left changes, so the size is kept: left -20 and right
                    // 300 become left 0 and right 320.
                    cropRect.right = cropRect.width();
                    cropRect.left = 0;
                }

                if (cropRect.top < 0) {
                    cropRect.bottom = cropRect.height();
                    cropRect.top = 0;
                }

                if (cropRect.right > getWidth()) {
                    cropRect.left = getWidth() - cropRect.width();
                    cropRect.right = getWidth();
                }

                if (cropRect.bottom > getHeight()) {
                    cropRect.top = getHeight() - cropRect.height();
                    cropRect.bottom = getHeight();
                }
            } else {
                // Each overhanging side is set to the view edge while the opposite side stays
                // where it was, so the rectangle gets smaller.
                if (cropRect.left < 0) {
                    cropRect.left = 0;
                }

                if (cropRect.top < 0) {
                    cropRect.top = 0;
                }

                if (cropRect.right > getWidth()) {
                    cropRect.right = getWidth();
                    cropRect.left = getWidth() - cropRect.width();
                }

                if (cropRect.bottom > getHeight()) {
                    cropRect.bottom = getHeight();
                    cropRect.top = getHeight() - cropRect.height();
                }
            }
            cropRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        }
        // The frame's setBounds widens the rectangle it is given by half a corner size on each
        // side, so its bounds are larger than cropRect.
        background.setBounds(imageRect);
        frame.setBounds(cropRect);
    }

    /**
     * Divides by the current view size; for example, 108,150 to 972,1350 in a 1080 by 1500 view
     * gives 0.1,0.1 to 0.9,0.9. With a zero-sized view, the float division gives infinity or NaN
     * instead of throwing.
     */
    public RectF getCropArea() {
        int measuredHeight = getHeight();
        int measuredWidth = getWidth();
        final float left = cropRect.left * 1.0f / measuredWidth;
        final float right = cropRect.right * 1.0f / measuredWidth;
        final float top = cropRect.top * 1.0f / measuredHeight;
        final float bottom = cropRect.bottom * 1.0f / measuredHeight;
        Log.d("CropAreaView",String.format("left: %s top: %s right: %s bottom: %s",left,top,right,bottom));
        return new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Without a background, or with one that reports a zero intrinsic size, nothing is drawn
        // and updateLayout does not run, which also keeps it from dividing by a zero height.
        if (background == null) {
            return;
        }

        if (background.getIntrinsicWidth() == 0 || background.getIntrinsicHeight() == 0) {
            return;     // nothing to draw
        }

        updateLayout();

        background.draw(canvas);

        // Clipping with DIFFERENCE limits the translucent black fill to the area outside cropRect.
        // save and restore remove that clip again, so the frame, which reaches past cropRect, is
        // drawn in full.
        canvas.save();
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();

        frame.draw(canvas);
    }

    // setup view as soon as we know it's aspect and size
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size offered by each measure spec whatever its mode, so the view fills the
        // space its parent allows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        viewHeight = measuredHeight;
        viewWidth = measuredWidth;

        // When no background has been assigned, a blue ColorDrawable becomes the background, which
        // lets onDraw get past its null check.
        if (background == null) {
            background = new ColorDrawable(Color.BLUE);
            background.setBounds(0, 0, viewWidth, viewHeight);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pointer count drives touchState: the first multi-finger event moves it from
        // singleTouch to startZoom, the next moves it to zoom, and returning to one finger resets
        // it to singleTouch.
        if (event.getPointerCount() > 1) {//多点触摸
            if (touchState == singleTouch) {
                touchState = startZoom;
            } else if (touchState == startZoom) {
                touchState = zoom;
            }
        } else {
            // Re-anchoring at the current point after a multi-finger phase keeps the next move
            // delta from jumping by the distance travelled in the meantime.
            if (touchState == startZoom || touchState == zoom) {//startMove
                lastX = event.getX();
                lastY = event.getY();
            }
            touchState = singleTouch;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragMode = getTouchHandle((int) lastX, (int) lastY);
                break;

            case MotionEvent.ACTION_MOVE: {
                // Moves change cropRect only in singleTouch; in startZoom and zoom they are
                // consumed without effect.
                if (touchState == zoom) {
                    return true;
                }
                if (touchState == singleTouch) {
                    // Deltas are truncated to whole pixels relative to the previous move event.
                    // Each corner case moves the two edges that meet at that corner.
                    int dx = (int) (event.getX() - lastX);
                    int dy = (int) (event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    if (dx != 0 || dy != 0) {
                        switch (dragMode) {
                            case topLeftHit:
                                cropRect.set(cropRect.left + dx, cropRect.top + dy, cropRect.right, cropRect.bottom);
                                break;

                            case topRightHit:
                                cropRect.set(cropRect.left, cropRect.top + dy, cropRect.right + dx, cropRect.bottom);
                                break;

                            case bottomLeftHit:
                                cropRect.set(cropRect.left + dx, cropRect.top, cropRect.right, cropRect.bottom + dy);
                                break;

                            case bottomRightHit:
                                cropRect.set(cropRect.left, cropRect.top, cropRect.right + dx, cropRect.bottom + dy);
                                break;

                            case insideHit:
                                // An interior drag moves the rectangle only while the current
                                // point is inside cropRect itself, not the wider frame bounds, so
                                // a drag that starts in the frame margin waits until the finger
                                // enters cropRect.
                                touchInside = cropRect.contains((int) event.getX(), (int) event.getY());
                                if (touchInside)
                                    cropRect.offset(dx, dy);
                                break;

                            default:
                                break;
                        }
                        cropRect.sort();    // left and right sides, top and bottom sides might need to be swapped for correct rectangle shape
                        invalidate();
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the drag mode sends later moves to the default case until the next
                // ACTION_DOWN picks a handle.
                dragMode = noHit;
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

}
