package telmetor.wang.gallery.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.ui.adapter.AlbumExcludeAdapter;
import telmetor.wang.gallery.ui.base.BaseActivity;

import java.util.HashSet;

/**
 * All albums, with the excluded ones checked. The checked set is saved when leaving.
 */
public class AlbumNotUsedActivity extends BaseActivity {

    private AlbumExcludeAdapter adapter;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_album_not_used;
    }

    @Override
    protected void startFlow() {
        initToolbar(getString(R.string.album_not_used));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlbumExcludeAdapter(AppSettings.getInstance().getHiddenPaths());
        adapter.setSelectFolders(AppSettings.getInstance().getAlbumExclude());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            AppSettings.getInstance().setAlbumExclude(new HashSet<>(adapter.getSelectFolders()));
        }
    }
}
