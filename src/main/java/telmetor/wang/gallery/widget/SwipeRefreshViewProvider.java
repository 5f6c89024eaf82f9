package telmetor.wang.gallery.widget;

import android.support.v4.widget.SwipeRefreshLayout;

import telmetor.wang.fastscroll.ScrollerViewProvider;

/**
 * The fast scroller's views; pull to refresh is off while its handle is dragged.
 */
public class SwipeRefreshViewProvider extends ScrollerViewProvider {
    private final SwipeRefreshLayout swipeRefreshLayout;

    public SwipeRefreshViewProvider(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onHandleGrabbed() {
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onHandleReleased() {
        swipeRefreshLayout.setEnabled(true);
    }
}
