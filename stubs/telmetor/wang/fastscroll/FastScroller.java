// Stand-in for the telmetor fast scroll library (not served by any registry): a small working replacement with only what this app calls.
package telmetor.wang.fastscroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A fast scroll handle for a RecyclerView. Place it over the right edge of the list
 * (full height, wrap_content width), then call setViewProvider and setRecyclerView.
 */
public class FastScroller extends FrameLayout {

    private ScrollerViewProvider provider;
    private RecyclerView recyclerView;
    private View handle;
    private TextView bubble;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                syncHandleWithList();
            }
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewProvider(ScrollerViewProvider provider) {
        removeAllViews();
        this.provider = provider;
        handle = provider.provideHandleView(this);
        bubble = provider.provideBubbleView(this);

        LayoutParams handleParams = toFrameParams(handle.getLayoutParams());
        handleParams.gravity = Gravity.END | Gravity.TOP;
        addView(handle, handleParams);

        LayoutParams bubbleParams = toFrameParams(bubble.getLayoutParams());
        bubbleParams.gravity = Gravity.END | Gravity.TOP;
        bubbleParams.rightMargin = Math.max(handleParams.width, 0);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, bubbleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (handle == null || event.getX() < handle.getLeft() || event.getX() > handle.getRight()) {
                    return false;
                }
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                provider.onHandleGrabbed();
                bubble.setVisibility(VISIBLE);
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                provider.onHandleReleased();
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return dragging;
        }
    }

    /**
     * Moves the handle to y, scrolls the list to the matching item and updates the bubble.
     */
    private void dragTo(float y) {
        int height = getHeight();
        float fraction = height > 0 ? Math.max(0f, Math.min(1f, y / height)) : 0f;
        int handleHeight = handle.getHeight();
        float handleY = Math.max(0f, Math.min(y - handleHeight / 2f, height - handleHeight));
        handle.setY(handleY);

        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        if (itemCount == 0) {
            return;
        }
        int position = Math.round(fraction * (itemCount - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }

        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
            float bubbleY = handleY + handleHeight - bubble.getHeight();
            bubble.setY(Math.max(0f, bubbleY));
        }
    }

    private void syncHandleWithList() {
        if (handle == null || recyclerView == null) {
            return;
        }
        int scrollable = recyclerView.computeVerticalScrollRange()
                - recyclerView.computeVerticalScrollExtent();
        float fraction = scrollable > 0
                ? (float) recyclerView.computeVerticalScrollOffset() / scrollable : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        handle.setY(fraction * (getHeight() - handle.getHeight()));
    }

    private static LayoutParams toFrameParams(ViewGroup.LayoutParams params) {
        if (params == null) {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        return new LayoutParams(params);
    }
}
