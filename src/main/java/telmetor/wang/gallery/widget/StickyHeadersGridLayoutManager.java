package telmetor.wang.gallery.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A GridLayoutManager that keeps the header of the first visible row pinned at the top. The pinned
 * header is an extra child, bound from the header's position and laid out over the rows; the next
 * header pushes it up as it arrives.
 */
public class StickyHeadersGridLayoutManager<T extends RecyclerView.Adapter & StickyHeaderAdapter> extends GridLayoutManager {
    private T adapter;
    private View stickyHeader;
    private int stickyHeaderPosition = RecyclerView.NO_POSITION;

    public StickyHeadersGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @SuppressWarnings("unchecked")
    private void setAdapter(RecyclerView.Adapter newAdapter) {
        adapter = newAdapter instanceof StickyHeaderAdapter ? (T) newAdapter : null;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The pinned view is bound again after every layout, so it shows the current data.
        removeStickyHeader(recycler);
        super.onLayoutChildren(recycler, state);
        if (!state.isPreLayout()) {
            updateStickyHeader(recycler);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachStickyHeader();
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        attachStickyHeader();
        updateStickyHeader(recycler);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        detachStickyHeader();
        int result = super.computeVerticalScrollOffset(state);
        attachStickyHeader();
        return result;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        detachStickyHeader();
        int result = super.computeVerticalScrollExtent(state);
        attachStickyHeader();
        return result;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        detachStickyHeader();
        int result = super.computeVerticalScrollRange(state);
        attachStickyHeader();
        return result;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        detachStickyHeader();
        int result = super.findFirstVisibleItemPosition();
        attachStickyHeader();
        return result;
    }

    @Override
    public int findLastVisibleItemPosition() {
        detachStickyHeader();
        int result = super.findLastVisibleItemPosition();
        attachStickyHeader();
        return result;
    }

    private void detachStickyHeader() {
        if (stickyHeader != null) {
            detachView(stickyHeader);
        }
    }

    private void attachStickyHeader() {
        // Attached last, so it is drawn over the rows.
        if (stickyHeader != null) {
            attachView(stickyHeader);
        }
    }

    private void removeStickyHeader(RecyclerView.Recycler recycler) {
        if (stickyHeader != null) {
            View view = stickyHeader;
            stickyHeader = null;
            stickyHeaderPosition = RecyclerView.NO_POSITION;
            if (adapter instanceof StickyHeaderAdapter.StickyHeaderCallback) {
                ((StickyHeaderAdapter.StickyHeaderCallback) adapter).teardownStickyHeaderView(view);
            }
            removeAndRecycleView(view, recycler);
        }
    }

    private void updateStickyHeader(RecyclerView.Recycler recycler) {
        View anchor = null;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stickyHeader && getDecoratedBottom(child) > top) {
                anchor = child;
                break;
            }
        }
        int headerPosition = RecyclerView.NO_POSITION;
        if (anchor != null && adapter != null) {
            int anchorPosition = getPosition(anchor);
            for (int p = anchorPosition; p >= 0 && p < adapter.getItemCount(); p--) {
                if (adapter.isStickyHeader(p)) {
                    headerPosition = p;
                    break;
                }
            }
            // A header standing whole at the top needs no pinned copy.
            if (headerPosition == anchorPosition && getDecoratedTop(anchor) >= top) {
                headerPosition = RecyclerView.NO_POSITION;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            removeStickyHeader(recycler);
            return;
        }
        if (headerPosition != stickyHeaderPosition) {
            removeStickyHeader(recycler);
            stickyHeader = recycler.getViewForPosition(headerPosition);
            stickyHeaderPosition = headerPosition;
            addView(stickyHeader);
            measureChildWithMargins(stickyHeader, 0, 0);
            if (adapter instanceof StickyHeaderAdapter.StickyHeaderCallback) {
                ((StickyHeaderAdapter.StickyHeaderCallback) adapter).setupStickyHeaderView(stickyHeader);
            }
        }
        int height = getDecoratedMeasuredHeight(stickyHeader);
        int headerTop = top;
        // The next header pushes the pinned one up as it reaches it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == stickyHeader) {
                continue;
            }
            int position = getPosition(child);
            if (position > headerPosition && adapter.isStickyHeader(position)) {
                int childTop = getDecoratedTop(child);
                if (childTop < top + height) {
                    headerTop = Math.min(top, childTop - height);
                }
                break;
            }
        }
        layoutDecoratedWithMargins(stickyHeader, getPaddingLeft(), headerTop,
                getPaddingLeft() + getDecoratedMeasuredWidth(stickyHeader), headerTop + height);
    }
}
