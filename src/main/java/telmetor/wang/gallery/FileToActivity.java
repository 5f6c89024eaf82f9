package telmetor.wang.gallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.FileCompatUtils;
import telmetor.wang.gallery.ui.adapter.FileToAdapter;
import telmetor.wang.gallery.ui.base.BaseActivity;
import telmetor.wang.gallery.ui.listener.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks an album and moves (type 0) or copies (type 1) the given files into it.
 * The result carries the boolean extra "is_success".
 */
public class FileToActivity extends BaseActivity {

    private int type;
    private ArrayList<String> paths;

    @Override
    protected boolean checkIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
        paths = intent.getStringArrayListExtra("data");
        return paths != null && !paths.isEmpty();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_file_to;
    }

    @Override
    protected void startFlow() {
        initToolbar(getString(type == 0 ? R.string.move_to : R.string.copy_to));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FileToAdapter adapter = new FileToAdapter(AppSettings.getInstance().getVisibleHiddenPaths());
        adapter.setItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String folder) {
                transferTo(folder);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void transferTo(String folder) {
        showProgressDialog();
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                File dir = new File(params[0]);
                boolean allSucceeded = true;
                for (String path : paths) {
                    File file = new File(path);
                    boolean ok = type == 0
                            ? FileCompatUtils.moveFileToDir(file, dir)
                            : FileCompatUtils.copyFileToDir(file, dir);
                    if (!ok) {
                        allSucceeded = false;
                    }
                }
                return allSucceeded;
            }

            @Override
            protected void onPostExecute(Boolean allSucceeded) {
                super.onPostExecute(allSucceeded);
                dismissProgressDialog();
                setResult(RESULT_OK, new Intent().putExtra("is_success", allSucceeded.booleanValue()));
                finish();
            }
        }.execute(folder);
    }
}
