/*
 * Shows all images from scanPublicFolders as a grid grouped under full-width sticky header rows,
 * with spacing, a fast scroller and pull to refresh. requestData runs loadTimeline, whose callback
 * posts the new list to the adapter through recyclerView; if the views are not built yet, it
 * stores the list in the pending fields for onResume. Glide requests pause while the list scrolls
 * and resume when it stops, and the scroll listener is removed in onPause and added back in
 * onResume. A tap collects the image paths, skipping headers, and opens the images viewer.
 * getClickedPosition, getImageViewAt and setupSharedTransition support the shared-element
 * transition back to this grid.
 */
package telmetor.wang.gallery.ui.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.fastscroll.FastScroller;
import telmetor.wang.gallery.MainActivity;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.core.ActivityRouter;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.MediaLoader;
import telmetor.wang.gallery.ui.adapter.TimeLineAdapter;
import telmetor.wang.gallery.ui.base.RefreshFragment;
import telmetor.wang.gallery.widget.StickyHeadersGridLayoutManager;
import telmetor.wang.gallery.widget.SwipeRefreshViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The time line frag.
 */
public class TimeLineFragment extends RefreshFragment implements TimeLineAdapter.TimeLineDelegate {
    /**
     * Columns per row; startFlow replaces the default 4 with the stored setting.
     */
    private int spanCount = 4;
    private RecyclerView recyclerView;
    private FastScroller fastScroller;

    /**
     * Adapter position of the last opened image, header rows included, so getImageViewAt can find
     * its cell.
     */
    private int clickedPosition;
    private TimeLineAdapter adapter;
    private MediaLoader loader;
    /**
     * Hidden once a load result is applied, either by the posted task or in onResume.
     */
    private ProgressBar progressBar;
    /**
     * Set when a load ends before the views exist; onResume then applies pendingImages, or shows
     * pendingMessage for a failed load.
     */
    private boolean pendingData = false;
    private List<TimeLineImage> pendingImages = null;
    private String pendingMessage = null;

    /**
     * Glide is paused while dragging or settling so loads don't start for cells that only pass by,
     * and resumed once the list is idle.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {

                case RecyclerView.SCROLL_STATE_IDLE:
                    Glide.with(TimeLineFragment.this).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Glide.with(TimeLineFragment.this).pauseRequests();
                    break;
            }
        }
    };


    private void addScrollListener() {
        // Removed first, so a listener added again in onResume is never counted twice.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Headers take the whole row and images one column each; with spanCount 4 a header fills all 4
     * columns and the next image starts a new row. The lookup reads the field on each call, so it
     * follows later changes.
     */
    private StickyHeadersGridLayoutManager<TimeLineAdapter> createLayoutManager() {
        StickyHeadersGridLayoutManager<TimeLineAdapter> gridLayoutManager = new
                StickyHeadersGridLayoutManager<>(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isStickyHeader(position)) {
                    return spanCount;
                }
                return 1;
            }
        });
        return gridLayoutManager;
    }

    /**
     * Throws instead of returning null when the host is not MainActivity.
     */
    private MainActivity getMainActivity() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        }
        throw new RuntimeException("找不到父类");
    }


    /**
     * The setting is read again, and nothing changes if it matches. A new layout manager is built
     * because the span count goes to its constructor, and the adapter is set again so cells are
     * rebound with the new count.
     */
    public void updateSpanCount() {
        int timelineSpanCount = AppSettings.getInstance().getTimelineSpanCount(getContext());
        if (spanCount == timelineSpanCount) {
            return;
        }
        spanCount = timelineSpanCount;
        recyclerView.setLayoutManager(createLayoutManager());
        adapter.setSpanCount(spanCount);
        recyclerView.setAdapter(adapter);

    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void autoRefresh() {
        if (adapter.isSelectMode()) {
            getMainActivity().exitSelectModeUi();
        }
        super.autoRefresh();
    }

    /**
     * Adapter position with headers counted, not the index in the viewer's path list.
     */
    public int getClickedPosition() {
        return clickedPosition;
    }

    /**
     * Returns null if no view holder exists at that position or if it is not an image holder, such
     * as a header.
     */
    public View getImageViewAt(int pos) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
        if (viewHolder != null && viewHolder instanceof TimeLineAdapter.ImageHolder) {
            TimeLineAdapter.ImageHolder imageHolder = (TimeLineAdapter.ImageHolder) viewHolder;
            return imageHolder.imageView;
        }
        return null;
    }

    /**
     * Holds this fragment's enter transition until the grid's next pre-draw. The listener then
     * removes itself, requests layout and starts the transition, so it fires once.
     */
    public void setupSharedTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    recyclerView.requestLayout();
                    startPostponedEnterTransition();
                    return true;
                }
            });
        }
    }

    public TimeLineAdapter getAdapter() {
        return adapter;
    }

    public void loadTimeline() {
        if (loader == null) {
            loader = new MediaLoader();
        }
        // Only onImagesLoaded is used; the folder callback is empty.
        loader.scanPublicFolders(new MediaLoader.LoadListener() {
            @Override
            public void onImagesLoaded(final boolean success, List<TimeLineImage> images,
                                       final String msg) {
                // The list is copied so later changes to the loader's list do not affect the copy
                // shown here. Each load keeps its own copy, so overlapping loads don't share it. A
                // failed load has no list.
                final List<TimeLineImage> loadedImages = new ArrayList<>();
                if (success) {
                    loadedImages.addAll(images);
                }
                // The views are not created yet, so the data, or the failure message, waits for
                // onResume.
                if (recyclerView == null) {
                    pendingImages = success ? loadedImages : null;
                    pendingMessage = success ? null : msg;
                    pendingData = true;
                    return;
                }
                // Posted to recyclerView so the adapter and views change on the UI thread.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        hideRefreshUI();
                        progressBar.setVisibility(View.GONE);
                        if (success) {
                            adapter.setData(loadedImages);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(msg);
                        }
                        loadedImages.clear();
                    }
                };
                recyclerView.post(task);
            }

            @Override
            public void onFoldersLoaded(boolean success, List<String> folders, String errorMsg) {

            }
        });

    }

    @Override
    protected int setLayoutId() {
        return R.layout.frag_timeline;
    }

    @Override
    protected void startFlow() {
        // Views must be found first; every later step, and the pending path in onResume, uses
        // them.
        progressBar = contentView.findViewById(R.id.progressbar);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        fastScroller = contentView.findViewById(R.id.fastscroll);
        swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);

        spanCount = AppSettings.getInstance().getTimelineSpanCount(getContext());
        recyclerView.setHasFixedSize(true);
        adapter = new TimeLineAdapter();
        adapter.setSpanCount(spanCount);
        adapter.setTimeLineDelegate(this);

        StickyHeadersGridLayoutManager<TimeLineAdapter> layoutManager = createLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isStickyHeader(position)) {
                    return spanCount;
                }
                return 1;
            }
        });

        // Each side of a cell gets 1dp, so neighbouring cells are 2dp apart and the outer edge is
        // 1dp.
        final int spacing = DisplayUtils.dpToPx(getContext(), 1.0f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = spacing;
                outRect.top = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addScrollListener();
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged redraws a cell in place without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        fastScroller.setViewProvider(new SwipeRefreshViewProvider(swipeRefreshLayout));
        fastScroller.setRecyclerView(recyclerView);
        setDefaultSwipeRefreshLayoutStyle();

    }

    @Override
    public void onItemClick(ImageView view, TimeLineImage timeLineImage, int position) {
        // Null items and header rows are ignored.
        if (timeLineImage == null || timeLineImage.isTitle()) {
            return;
        }
        clickedPosition = position;
        String filePath = timeLineImage.imageFile.getAbsolutePath();
        List<TimeLineImage> data = adapter.getData();
        ArrayList<String> allImagePath = new ArrayList<>();
        // Example: data [header, A, B, header, C] with a tap on C at position 4 gives paths [A, B,
        // C] and index 2, while clickedPosition keeps 4. If a path appears twice, indexOf returns
        // the first.
        for (int i = 0; i < data.size(); i++) {
            TimeLineImage image = data.get(i);
            if (!image.isTitle()) {
                allImagePath.add(image.imageFile.getAbsolutePath());
            }
        }
        int clickedImageViewIndex = allImagePath.indexOf(filePath);
        // -1 means the tapped path is not in the adapter's data, so a toast shows instead of the
        // viewer.
        if (clickedImageViewIndex != -1) {
            ActivityRouter.startImagesViewer(getActivity(), allImagePath, view, clickedImageViewIndex);
        } else {
            showToast(R.string.unknown_error);
        }
    }

    @Override
    public void requestData() {
        loadTimeline();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scroll callbacks while paused; onResume adds the listener back.
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener removed in onPause is added again.
        if (recyclerView != null) {
            addScrollListener();
        }
        // Applies images, or shows the failure, that arrived before recyclerView was set.
        if (pendingData) {
            // Takes the same steps as the posted task in loadTimeline, then clears all three
            // fields so the data is applied once.
            hideRefreshUI();
            progressBar.setVisibility(View.GONE);
            if (adapter != null && pendingImages != null) {
                adapter.setData(pendingImages);
                adapter.notifyDataSetChanged();
            }
            if (pendingMessage != null) {
                showToast(pendingMessage);
            }
            pendingData = false;
            pendingImages = null;
            pendingMessage = null;
        }
    }

    @Override
    public void onSelectChanged() {
        FragmentActivity activity = getActivity();
        // The count is updated only when the host is MainActivity; otherwise nothing happens.
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.showSelectedCount(adapter.getSelectItemSize());
        }
    }

    @Override
    public void onStartSelectMode() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Rebuilds the host's options menu when select mode starts.
            activity.invalidateOptionsMenu();
        }
    }
}
