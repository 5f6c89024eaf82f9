/*
 * Base for the app's activities that fixes the start-up order. onCreate asks checkIntent about the
 * launching intent and finishes when it refuses. Otherwise it applies the theme overlay, sets the
 * layout from setLayoutId, calls setStatusBar and then startFlow. Subclasses supply the layout id
 * and startFlow, and the other methods are shared helpers for the toolbar, one progress dialog,
 * toasts, menu icon tinting and a folder statistics dialog.
 */
package telmetor.wang.gallery.ui.base;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import telmetor.lib.common.util.DrawableUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.model.FolderStats;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.ui.components.KeyValueTextView;
import telmetor.wang.gallery.ui.dialog.PropertiesDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The dialog most recently built by showProgressDialog; it is null until the first call.
     */
    private AlertDialog progressDialog;

    protected boolean applyParentTheme() {
        return true;
    }

    protected void beforeSetContentView() {
        // The overlay is forced over the current theme and must come before setContentView, since
        // views read theme attributes when they are inflated.
        if (applyParentTheme()) {
            getTheme().applyStyle(ThemeAttrs.getThemeStyle(), true);
        }
    }

    /**
     * Returning false makes onCreate finish the activity before any layout is set or startFlow
     * runs.
     */
    protected boolean checkIntent(Intent intent) {
        return true;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public View.OnClickListener getBackPressedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
    }

    /**
     * Needs a view with id toolbar in the current layout, so it only works after setContentLayout,
     * for example from startFlow; the back arrow is tinted with the theme's toolbar icon color.
     */
    protected Toolbar initToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        int color = ThemeAttrs.getToolbarIconColor(this);
        toolbar.setNavigationIcon(DrawableUtils.tint(AppCompatResources.getDrawable(this, R.drawable.v_arrow_back)
                , ColorStateList.valueOf(color)));
        toolbar.setNavigationOnClickListener(getBackPressedListener());
        setSupportActionBar(toolbar);
        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean check = checkIntent(getIntent());
        if (check) {
            beforeSetContentView();
            setContentLayout();
            startFlow();
        } else {
            Log.d("Activity", "checkIntent is false");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item acts the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setStatusBar runs after setContentView, so the content view already exists when it runs.
     */
    protected void setContentLayout() {
        setContentView(setLayoutId());
        setStatusBar();
    }

    protected abstract int setLayoutId();

    protected void setStatusBar() {

    }

    /**
     * The user cannot cancel the dialog, so dismissProgressDialog is the only way to close it. It
     * is still stored while the activity is finishing but is then never shown, so a later dismiss
     * does nothing.
     */
    public void showProgressDialog() {
        // A dialog still showing is closed first, since only the newest one is kept to dismiss.
        dismissProgressDialog();
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressDialog = new AlertDialog.Builder(this)
                .setTitle("Processing")
                .setView(progressBar)
                .setCancelable(false)
                .create();
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected abstract void startFlow();

    /**
     * A null menu and items without an icon are skipped; every other icon is replaced by the
     * result of DrawableUtils.tint, using one color for all states.
     */
    public void tintMenu(Menu menu, int toolbarIconColor) {
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                if (item == null) continue;
                Drawable it = item.getIcon();
                if (it == null) continue;
                item.setIcon(DrawableUtils.tint(it, ColorStateList.valueOf(toolbarIconColor)));
            }
        }
    }

    /** Shows the file count and total size of property, or a toast when there is none. */
    protected void showProperties(FolderStats property) {
        if (property == null) {
            showToast(R.string.unknown_error);
        } else {
            // The two rows are stacked in a vertical layout that becomes the dialog's custom view.
            LinearLayout view = new LinearLayout(this);
            view.setOrientation(LinearLayout.VERTICAL);

            KeyValueTextView count = new KeyValueTextView(this);
            count.setText(getString(R.string.count), String.valueOf(property.fileCount));

            KeyValueTextView size = new KeyValueTextView(this);
            // formatFileSize treats totalSize as a byte count and adds a unit suited to its size.
            size.setText(getString(R.string.size), Formatter.formatFileSize(this, property.totalSize));

            view.addView(count);
            view.addView(size);

            PropertiesDialog viewDialog = new PropertiesDialog(this);
            viewDialog.setCustomView(view);
            viewDialog.show();
        }
    }
}
