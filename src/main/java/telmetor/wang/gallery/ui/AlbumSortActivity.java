package telmetor.wang.gallery.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import telmetor.library.common.helper.OnStartDragListener;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.theme.SettingsStore;
import telmetor.wang.gallery.ui.adapter.AlbumSortAdapter;
import telmetor.wang.gallery.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Reorders the albums by dragging the row handles. The order is saved when leaving.
 */
public class AlbumSortActivity extends BaseActivity implements OnStartDragListener {

    private AlbumSortAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_album_sort;
    }

    @Override
    protected void startFlow() {
        initToolbar(getString(R.string.sort));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlbumSortAdapter(new ArrayList<>(AppSettings.getInstance().getVisibleHiddenPaths()), this);
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start from the handle only.
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.onItemDismiss(viewHolder.getAdapterPosition());
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            SettingsStore.setAlbumOrder(adapter.getAllFolders());
        }
    }
}
