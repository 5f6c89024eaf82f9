package telmetor.wang.gallery;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Pair;
import android.widget.LinearLayout;

import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.ui.base.BaseActivity;
import telmetor.wang.gallery.ui.components.KeyValueTextView;

import java.io.File;

/**
 * Shows name, path, size, date and resolution of one image file.
 */
public class FileDetailActivity extends BaseActivity {

    private String path;

    @Override
    protected boolean checkIntent(Intent intent) {
        path = intent.getStringExtra("path");
        return !TextUtils.isEmpty(path);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_file_detail;
    }

    @Override
    protected void startFlow() {
        File file = new File(path);
        initToolbar(file.getName());

        LinearLayout details = findViewById(R.id.details);
        addRow(details, "Name", file.getName());
        addRow(details, "Path", file.getAbsolutePath());
        addRow(details, "Size", Formatter.formatFileSize(this, file.length()));
        addRow(details, "Date", DateUtils.formatDateTime(this, file.lastModified(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        Pair<Integer, Integer> size = MediaUtils.decodeImageSize(path);
        if (size != null) {
            addRow(details, "Resolution", size.first + " x " + size.second);
        }
    }

    private void addRow(LinearLayout parent, String key, String value) {
        KeyValueTextView row = new KeyValueTextView(this);
        row.setText(key, value);
        parent.addView(row);
    }
}
