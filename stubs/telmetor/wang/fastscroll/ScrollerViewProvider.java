// Stand-in for the telmetor fast scroll library (not served by any registry): a small working replacement with only what this app calls.
package telmetor.wang.fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builds the handle and bubble views of a {@link FastScroller}. Subclasses may override the
 * grab/release hooks, e.g. to pause pull-to-refresh while the handle is dragged.
 */
public class ScrollerViewProvider {

    public View provideHandleView(ViewGroup container) {
        Context context = container.getContext();
        View handle = new View(context);
        handle.setBackground(new ColorDrawable(Color.parseColor("#9E9E9E")));
        handle.setLayoutParams(new FrameLayout.LayoutParams(dp(context, 8), dp(context, 48)));
        return handle;
    }

    public TextView provideBubbleView(ViewGroup container) {
        Context context = container.getContext();
        TextView bubble = new TextView(context);
        bubble.setBackground(new ColorDrawable(Color.parseColor("#424242")));
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bubble.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        bubble.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bubble;
    }

    /** Called when the user starts dragging the handle. */
    protected void onHandleGrabbed() {
    }

    /** Called when the user lets go of the handle. */
    protected void onHandleReleased() {
    }

    private static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
