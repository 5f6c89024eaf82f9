package telmetor.wang.gallery.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.ui.adapter.AlbumHideAdapter;
import telmetor.wang.gallery.ui.base.BaseActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The visible albums; the ones checked are added to the excluded set on Back.
 */
public class AlbumMarkNotUsedActivity extends BaseActivity {

    private AlbumHideAdapter adapter;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_album_not_used;
    }

    @Override
    protected void startFlow() {
        initToolbar(getString(R.string.album_mark_not_used));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlbumHideAdapter(AppSettings.getInstance().getVisibleHiddenPaths());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        List<String> checked = adapter.getSelectFolders();
        if (!checked.isEmpty()) {
            HashSet<String> exclude = new HashSet<>();
            Set<String> current = AppSettings.getInstance().getAlbumExclude();
            if (current != null) {
                exclude.addAll(current);
            }
            exclude.addAll(checked);
            AppSettings.getInstance().setAlbumExclude(exclude);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
