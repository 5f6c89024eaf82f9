/*
 * Lists image folders as albums, either as a single-column list or a two-column grid, with the
 * mode taken from AppSettings. A refresh goes requestData, loadAlbums, the loader's folder
 * callback, then onAlbumsLoaded, which posts the adapter update to swipeRefreshLayout. If the
 * views are not set up yet, the paths are kept in folderPaths and applied in onResume. Tapping a
 * folder opens the folder viewer if it holds images, and coming back with RESULT_OK redraws the
 * tapped row. After disableRefresh, requestData only hides the refresh indicator.
 */
package telmetor.wang.gallery.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.core.ActivityRouter;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.MediaLoader;
import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.ui.adapter.AlbumAdapter;
import telmetor.wang.gallery.ui.base.RefreshFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends RefreshFragment implements AlbumAdapter.FolderDelegate {
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Adapter position of the last tapped folder; at -1, before any tap, onActivityResult skips
     * the redraw.
     */
    private int lastClickPosition = -1;
    /**
     * Starts at -1, which matches neither 0 nor 1, so the first setViewType call from startFlow
     * never returns early.
     */
    private int viewType = -1;
    /**
     * Spacing decoration used in list mode, kept so it can be removed before the mode changes;
     * null in grid mode.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;

    /**
     * Paths waiting to be shown; set by the loader callbacks and emptied after the adapter takes
     * them.
     */
    private ArrayList<String> folderPaths;
    /**
     * Set when a result arrives before swipeRefreshLayout exists; onResume applies folderPaths and
     * clears it.
     */
    private boolean pendingRefresh = false;
    private MediaLoader albumLoader;
    /**
     * Once disableRefresh sets it, nothing here clears it.
     */
    private boolean loadingDisabled = false;

    public void loadAlbums() {
        // The loader is created once and reused for later refreshes.
        if (albumLoader == null) {
            albumLoader = new MediaLoader();
        }
        showRefreshUI();
        albumLoader.scanExternalStorage(new MediaLoader.LoadListener() {
            @Override
            public void onImagesLoaded(boolean success, List<TimeLineImage> images, String errorMsg) {

            }

            @Override
            public void onFoldersLoaded(boolean success, List<String> folders, String errorMsg) {
                // The scan result is sorted and stored in AppSettings as the hidden paths; what
                // gets shown is the visible hidden paths list read back from AppSettings.
                folderPaths = new ArrayList<>();
                folderPaths.addAll(folders);
                MediaUtils.sortFolders(getActivity(), folderPaths);
                AppSettings.getInstance().setHiddenPaths(folderPaths);
                List<String> visibleHiddenPaths = AppSettings.getInstance().getVisibleHiddenPaths();
                onAlbumsLoaded(visibleHiddenPaths, success, errorMsg);
            }
        });
    }

    /**
     * Must run after startFlow has created adapter and found recyclerView. Type 0 is a linear list
     * with spacing and type 1 a two-column grid; any other value only updates the adapter and the
     * setting and keeps the current layout manager.
     */
    public void setViewType(int type) {
        if (this.viewType == type) return;
        adapter.setType(type);
        AppSettings.getInstance().setAlbumMode(type);
        viewType = type;
        // The old decoration is removed first so spacing is not added twice and does not carry
        // over into grid mode.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        if (type == 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            final int padding = DisplayUtils.dpToPx(getContext(), 4f);
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int childAdapterPosition = parent.getChildAdapterPosition(view);
                    int lastItemPosition = parent.getAdapter().getItemCount() - 1;
                    // Example with padding of 4dp: the first row gets 8dp above and 4dp below, the
                    // last 4dp above and 8dp below, and the others 4dp both ways, so neighbouring
                    // rows sit 8dp apart. With a single item the first case wins, so it gets only
                    // 4dp below.
                    if (childAdapterPosition == 0) {
                        outRect.top = 2 * padding;
                        outRect.bottom = padding;
                    } else if (childAdapterPosition == lastItemPosition) {
                        outRect.bottom = 2 * padding;
                        outRect.top = padding;
                    } else {
                        outRect.bottom = padding;
                        outRect.top = padding;
                    }

                }
            };

            recyclerView.addItemDecoration(itemDecoration);
        } else if (type == 1) {
            itemDecoration = null;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        // The adapter is set again after the layout manager change so items are rebound for the
        // new type.
        recyclerView.setAdapter(adapter);
    }

    public void onAlbumsLoaded(List<String> paths, final boolean success, final String msg) {
        folderPaths = new ArrayList<>(paths);
        // swipeRefreshLayout is only assigned in startFlow, so null here means the views do not
        // exist yet.
        if (swipeRefreshLayout == null) {
            pendingRefresh = true;
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                hideRefreshUI();
                if (success) {
                    Log.d("FolderFrag", "onAlbumFinish 3");
                    adapter.setFolders(folderPaths);
                    adapter.notifyDataSetChanged();
                    folderPaths.clear();
                    folderPaths = null;
                } else {
                    showToast(msg);
                }
            }
        };
        // post queues the task on the view's UI thread, so the adapter is only touched there.
        swipeRefreshLayout.post(task);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.frag_folder;
    }

    @Override
    protected void startFlow() {
        // The views and adapter must exist before setViewType, which uses both.
        recyclerView = contentView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        setDefaultSwipeRefreshLayoutStyle();

        adapter = new AlbumAdapter();
        adapter.setFolderDelegate(this);

        int albumMode = AppSettings.getInstance().getAlbumMode();
        setViewType(albumMode);
    }

    @Override
    public void requestData() {
        if (loadingDisabled) {
            hideRefreshUI();
            return;
        }
        loadAlbums();
    }

    public void disableRefresh() {
        this.loadingDisabled = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (lastClickPosition >= 0) {
                adapter.notifyItemChanged(lastClickPosition);
            }
        }
    }

    @Override
    public void onItemClick(int position, File folder, ArrayList<File> results) {
        // The position is stored before the checks, so a tap that only shows a toast still becomes
        // the row redrawn on a later RESULT_OK.
        lastClickPosition = position;
        String toast = null;
        // A null or empty list gives the first toast; a non-empty list whose folder has no images
        // gives the second.
        if (results == null || results.size() <= 0) {
            toast = "文件夹为空";
        } else if (MediaUtils.hasImages(folder)) {
            ActivityRouter.startFolderViewer(AlbumFragment.this, folder.getAbsolutePath());
            // Returns early so no toast follows the launch.
            return;
        } else {
            toast = "Folder is not exist or empty!";
        }
        showToast(toast);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            // Skipped if the adapter is not built yet; pendingRefresh is cleared either way.
            if (adapter != null && folderPaths != null) {
                adapter.setFolders(folderPaths);
                adapter.notifyDataSetChanged();
            }
            pendingRefresh = false;
        }
    }
}
