package telmetor.wang.gallery;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import telmetor.wang.gallery.core.ActivityRouter;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.ui.adapter.PrivateAdapter;
import telmetor.wang.gallery.ui.base.BaseActivity;
import telmetor.wang.gallery.ui.listener.OnImageActionListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the files in the private album folder.
 */
public class PrivateActivity extends BaseActivity {

    private static final int SPAN_COUNT = 3;

    private PrivateAdapter adapter;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_private;
    }

    @Override
    protected void startFlow() {
        initToolbar(getString(R.string.private_album));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));

        adapter = new PrivateAdapter();
        adapter.setSpanCount(SPAN_COUNT);
        adapter.setData(loadFiles());
        adapter.setAdapterListener(new OnImageActionListener() {
            @Override
            public void onFileAction(File file, View view, int position) {
                ActivityRouter.startImagesViewer(PrivateActivity.this, adapter.getData(), view, position);
            }

            @Override
            public void onStartSelectMode() {
            }

            @Override
            public void onSelectChanged() {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Plain files in the private folder; empty when the folder is missing or empty.
     */
    private ArrayList<File> loadFiles() {
        ArrayList<File> files = new ArrayList<>();
        File[] list = new File(AppSettings.privateDir).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 302) {
            adapter.setData(loadFiles());
            adapter.notifyDataSetChanged();
        }
    }
}
