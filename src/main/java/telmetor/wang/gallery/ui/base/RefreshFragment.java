/*
 * Adds pull-to-refresh to BaseFragment around a SwipeRefreshLayout that subclasses assign to
 * swipeRefreshLayout. autoRefresh shows the spinner and calls requestData. A pull gesture takes
 * the same path once setDefaultSwipeRefreshLayoutStyle has installed its listener, and
 * hideRefreshUI stops the spinner. The methods other than setDefaultSwipeRefreshLayoutStyle do
 * nothing while the layout is null.
 */
package telmetor.wang.gallery.ui.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.gallery.core.theme.ThemeAttrs;

public abstract class RefreshFragment extends BaseFragment {

    protected SwipeRefreshLayout swipeRefreshLayout;

    public void autoRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            requestData();
        }
    }

    public void hideRefreshUI() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

    }

    public abstract void requestData();

    /**
     * swipeRefreshLayout must be set first. Applies the accent color and a 168 dp pull distance,
     * and sets the current end offset again with scaling turned on.
     */
    public void setDefaultSwipeRefreshLayoutStyle() {
        Context context = getContext();
        swipeRefreshLayout.setColorSchemeColors(ThemeAttrs.getAccentColor(context));
        int offset = DisplayUtils.dpToPx(context, 168);
        int defaultStart = swipeRefreshLayout.getProgressViewEndOffset();
        swipeRefreshLayout.setProgressViewEndTarget(true, defaultStart);
        swipeRefreshLayout.setDistanceToTriggerSync(offset);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                autoRefresh();
            }
        });
    }

    public void showRefreshUI() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }
}
