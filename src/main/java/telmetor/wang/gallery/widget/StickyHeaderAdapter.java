package telmetor.wang.gallery.widget;

import android.view.View;

/**
 * An adapter whose rows at some positions are headers that StickyHeadersGridLayoutManager pins.
 */
public interface StickyHeaderAdapter {

    boolean isStickyHeader(int position);

    /**
     * Told when a header view is pinned at the top and when it is taken down again.
     */
    interface StickyHeaderCallback {
        void setupStickyHeaderView(View stickyHeader);

        void teardownStickyHeaderView(View stickyHeader);
    }
}
