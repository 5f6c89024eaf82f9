/*
 * Shows a swipeable full-screen viewer for one or more image files passed in the launching Intent,
 * with a title bar and a row of action buttons. checkIntent reads the paths and start position,
 * startFlow builds the views and the pager, and the page listener keeps currentIndex, the title
 * and the date in step with the page shown. The buttons share, show details, delete, move files
 * into or out of the private album, or open a menu that can also extract a colour palette. Deleted
 * paths are collected and returned as the result on back press, and a shared-element callback
 * points the return transition at the image currently shown.
 */
package telmetor.wang.gallery;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import telmetor.lib.base.utils.ClipboardUtils;
import telmetor.lib.common.util.DisplayUtils;
import telmetor.lib.common.util.DrawableUtils;
import telmetor.wang.gallery.core.ActivityRouter;
import telmetor.wang.gallery.core.FileCompatUtils;
import telmetor.wang.gallery.core.PrivateManager;
import telmetor.wang.gallery.core.util.FileIntents;
import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.ui.dialog.DeleteDialog;
import telmetor.wang.gallery.ui.adapter.CommonImageViewerFragmentPagerAdapter;
import telmetor.wang.gallery.ui.base.BaseActivity;
import telmetor.wang.gallery.ui.fragment.BigImageViewerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImagesViewerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Paths shown by the pager, in page order; deleteCurrentImage removes entries from it, so its
     * size can drop to zero while the activity is open.
     */
    private ArrayList<String> imagePaths;
    private int startPosition;
    private ViewPager viewPager;
    private CommonImageViewerFragmentPagerAdapter pagerAdapter;

    private ImageView backButton;
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout actionContainer;
    private FrameLayout titleLayout;

    /**
     * Index into imagePaths of the page on screen; set only through pageChangeListener, which
     * every action reads it after.
     */
    private int currentIndex = 0;
    /**
     * Set just before the exit transition starts, so the shared-element callback remaps only on
     * the way out and not on entry.
     */
    private boolean exiting = false;

    private ViewGroup controlLayout;
    private int backgroundColor = Color.GRAY;

    /**
     * Every path removed by deleteCurrentImage, including originals moved into or out of the
     * private album; returned to the caller by onBackPressed.
     */
    private ArrayList<String> deletedPaths = new ArrayList<>();

    /**
     * Updates currentIndex, then shows the file name as the title and its last-modified time, with
     * weekday, date, year and time, as the subtitle.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            String imagePath = imagePaths.get(currentIndex);

            File file = new File(imagePath);
            String name = file.getName();
            long lastModified = file.lastModified();
            String date = DateUtils.formatDateTime(ImagesViewerActivity.this, lastModified,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);

            titleView.setText(name);
            subtitleView.setText(date);
        }
    };

    @Override
    protected boolean applyParentTheme() {
        return false;
    }

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();

        setupSharedElementTransition();
    }

    /**
     * Built from a string resource followed by the index, so index 3 gives that string with 3
     * appended; the shared-element callback uses the name for the image now shown.
     */
    public String getTransitionName() {
        return getString(R.string.transition_name_image) + currentIndex;
    }

    public int getStartPosition() {
        return startPosition;
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        if (intent != null) {
            String singlePath = intent.getStringExtra("single");
            startPosition = intent.getIntExtra("position", -1);
            if (TextUtils.isEmpty(singlePath)) {
                imagePaths = intent.getStringArrayListExtra("list");
            } else {
                imagePaths = new ArrayList<>();
                imagePaths.add(singlePath);
                startPosition = 0;
            }
        }
        return imagePaths != null && imagePaths.size() > 0 && startPosition != -1;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_imageviewer;
    }

    @Override
    protected void startFlow() {
        initViews();

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new CommonImageViewerFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setPaths(imagePaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener is called directly because setting the page that is already current, such
        // as 0, does not fire onPageSelected, and the title and currentIndex would stay unset.
        // With a single image the start position is ignored and page 0 is used.
        if (imagePaths.size() > 1) {
            viewPager.setCurrentItem(startPosition);
            pageChangeListener.onPageSelected(startPosition);
        } else {
            viewPager.setCurrentItem(0);
            pageChangeListener.onPageSelected(0);
        }
    }

    public int getImageCount() {
        return imagePaths.size();
    }

    private final static String TAG = "ImagesViewerActivity";

    /**
     * Toggles the control overlay first, then flips the system UI flags. The immersive flag is
     * used only for the log line.
     */
    public void toggleImmersiveMode() {
        toggleControls();

        final View decorView = getWindow().getDecorView();

        int uiOptions = decorView.getSystemUiVisibility();

        // Bitwise check for SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        boolean immersive = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions;

        if (immersive) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Each flag is XORed, so each call inverts the current state and two calls restore it; a
        // flag is touched only on SDK levels that define it.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Shows or hides the title bar and the action row together.
     */
    public void toggleControls() {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            controlLayout.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On exit, when the user has paged away from the start image, the mapped shared element is
     * replaced with the current page's image under getTransitionName(), so the return animation
     * lands on the picture now shown. It does nothing on entry, on an empty list, or when the page
     * never changed.
     */
    private SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (!exiting || imagePaths.size() <= 0 || startPosition == currentIndex) {
                return;
            }

            Fragment currentFragment = pagerAdapter.getItem(currentIndex);
            View newSharedElement = null;
            if (currentFragment != null && currentFragment instanceof BigImageViewerFragment) {
                newSharedElement = ((BigImageViewerFragment) currentFragment).getImage();
            }

            // When the fragment gives no image view, the default mapping stays in place.
            if (newSharedElement != null) {
                String newTransitionName = getTransitionName();
                names.clear();
                names.add(newTransitionName);
                sharedElements.clear();
                sharedElements.put(newTransitionName, newSharedElement);
            }

        }
    };

    /**
     * Both calls need Lollipop. The enter transition is held until startPostponedEnterTransition
     * is called.
     */
    private void setupSharedElementTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();

            setEnterSharedElementCallback(sharedElementCallback);
        }
    }

    @Override
    public void finishAfterTransition() {
        // This must be set before super.finishAfterTransition(), which maps the shared elements
        // through the callback that checks it.
        exiting = true;
        Intent intent = new Intent();
        intent.putExtra("exit_position", currentIndex);
        // Reports the page being left as "exit_position"; the result code depends only on whether
        // any paths remain.
        setResult(imagePaths.size() > 0 ? 303 : 301, intent);
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        if (deletedPaths.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("delete", deletedPaths);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.action_bar_subtitle);
        controlLayout = findViewById(R.id.control_layout);
        actionContainer = findViewById(R.id.action_container);
        titleLayout = findViewById(R.id.title_layout);

        Drawable background = DrawableUtils.createBackground(backgroundColor);
        backButton.setBackground(background);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title bar is pushed below the status bar, and the action row is lifted above the
        // navigation bar with 4dp of extra padding on each side, so the controls stay clear of the
        // system bars.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        titleLayout.setPadding(0, statusBarHeight, 0, 0);

        if (DisplayUtils.hasNavigationBar(getResources())) {
            int navigationBarHeight = DisplayUtils.getNavigationBarHeight(getResources());
            int verticalPadding = DisplayUtils.dpToPx(this, 4);
            actionContainer.setPadding(0, verticalPadding, 0, navigationBarHeight + verticalPadding);
        }

        addActionButtons();
    }

    private void addActionButtons() {
        // Whether the album is private is judged from the first path alone, and the whole session
        // gets that button set: delete and unlock for private files, otherwise share, info, delete
        // and more.
        File file = new File(imagePaths.get(0));
        boolean isPrivate = MediaUtils.isPrivateAlbum(file);

        int[] shareInfo = {R.id.share, R.drawable.v_share};
        int[] infoInfo = {R.id.info, R.drawable.v_info};
        int[] deleteInfo = {R.id.delete, R.drawable.v_delete};
        int[] moreInfo = {R.id.more, R.drawable.v_more_vert};
        int[] lockOpenInfo = {R.id.lock_open, R.drawable.v_lock_open};

        int screenWidth = DisplayUtils.getScreenSize(this).first;

        ArrayList<int[]> actionInfos = new ArrayList<>();
        if (isPrivate) {
            actionInfos.add(deleteInfo);
            actionInfos.add(lockOpenInfo);
        } else {
            actionInfos.add(shareInfo);
            actionInfos.add(infoInfo);
            actionInfos.add(deleteInfo);
            actionInfos.add(moreInfo);
        }

        int count = actionInfos.size();

        int height = DisplayUtils.dpToPx(this, 48);
        // The buttons split 90% of the screen width equally; on a 1080px-wide screen, 4 buttons
        // get 243px each and 2 buttons get 486px.
        int width = (int) (0.9 * screenWidth / count);

        for (int[] actionInfo : actionInfos) {
            ImageView imageView = new ImageView(this);
            Drawable icon = AppCompatResources.getDrawable(this, actionInfo[1]);

            icon = DrawableUtils.tint(icon, ColorStateList.valueOf(Color.WHITE));
            imageView.setImageDrawable(icon);
            // These ids are what onClick dispatches on.
            imageView.setId(actionInfo[0]);  // id
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackground(DrawableUtils.createBackground(Color.GRAY));
            imageView.setOnClickListener(this);
            actionContainer.addView(imageView, width, height);
        }
    }

    /**
     * The first decode reads only the image size. Images of at least 640×960 pixels are then
     * subsampled before the real decode, and the palette is built asynchronously while the dialog
     * shows a spinner.
     */
    private void showColorPalette() {
        String imagePath = imagePaths.get(currentIndex);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        final int max_pixel = 640 * 960;
        int pixel = options.outWidth * options.outHeight;

        // Downsample large images before extracting the palette
        if (pixel >= max_pixel) {
            float widthRatio = options.outWidth * 1.0f / 640f;
            float heightRatio = options.outHeight * 1.0f / 640f;
            // Example: a 1280×1920 image gives ratios 2 and 3, so inSampleSize is 3; a ratio below
            // 2 still uses 2, so any large image is at least halved.
            int ratio = (int) Math.max(widthRatio, heightRatio);
            options.inSampleSize = ratio < 2 ? 2 : ratio;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // A file that can't be decoded has no colours to show.
        if (bitmap == null) {
            showToast(R.string.unknown_error);
            return;
        }

        FrameLayout frameLayout = new FrameLayout(this);
        NestedScrollView scrollView = new NestedScrollView(this);
        frameLayout.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getScreenSize(this).second * 0.65f));

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(progressBar);
        scrollView.addView(container);

        new AlertDialog.Builder(this)
                .setMessage(R.string.click_to_copy_hex_color_code)
                .setView(frameLayout)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();

        final ImagesViewerActivity activity = this;

        // Palette generates off the main thread; the listener swaps the spinner for one row per
        // swatch.
        Palette.from(bitmap)
                .generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        int minHeight = DisplayUtils.dpToPx(activity, 48);
                        container.removeAllViews();
                        List<Palette.Swatch> swatches = palette.getSwatches();
                        int padding = DisplayUtils.dpToPx(activity, 12);
                        for (int i = 0; i < swatches.size(); i++) {
                            int rgb = swatches.get(i).getRgb();
                            // An opaque colour prints as eight hex digits with the alpha first, so
                            // dropping two leaves RRGGBB: 0xFF3366CC gives ff3366cc, shown as
                            // #3366CC.
                            String colorString = Integer.toHexString(rgb);
                            final String text = colorString.substring(2, colorString.length());
                            TextView textView = new TextView(activity);
                            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            textView.setPadding(padding, 0, padding, 0);
                            textView.setText("#" + text.toUpperCase());

                            textView.setBackground(DrawableUtils.createBackground(ContextCompat.getColor(activity, R.color.text_gray), rgb));
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TextView view = (TextView) v;
                                    // The text copied is the label itself, with the # sign
                                    // included.
                                    String textColor = view.getText().toString();
                                    showToast(getString(R.string.color_copied) + textColor);
                                    ClipboardUtils.copyText(ImagesViewerActivity.this, textColor);
                                }
                            });
                            container.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // After the last image is deleted there is no current file to act on.
        if (imagePaths.isEmpty()) {
            return;
        }
        String filePath = imagePaths.get(currentIndex);
        final File file = new File(filePath);
        if (!file.exists()) {
            showToast("文件不存在");
            return;
        }
        if (R.id.share == id) {
            FileIntents.shareFile(this, file);
        } else if (R.id.info == id) {
            ActivityRouter.startFileDetail(this, filePath);
        } else if (R.id.delete == id) {
            final DeleteDialog deleteDialog = new DeleteDialog(this);
            deleteDialog.showDeleteConfirm(1);
            deleteDialog.setDeleteListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    deleteCurrentImage(getString(R.string.delete_success), getString(R.string.delete_failed));
                }
            });
            deleteDialog.show();
        } else if (R.id.more == id) {
            showMoreMenu(v, file);
        } else if (R.id.lock_open == id) {
            // After a successful restore, the private copy is removed from the viewer by
            // deleteCurrentImage. The empty success message avoids a second toast.
            PrivateManager.getInstance().restoreFromPrivate(filePath, new PrivateManager.PrivateResultListener() {
                @Override
                public void onResult(boolean success, String realPath, String message) {
                    if (success) {
                        showToast(R.string.move_out_success);
                        deleteCurrentImage("", "Private file delete failed");
                    } else {
                        showToast(R.string.unknown_error);
                    }
                }
            });
        }
    }

    /**
     * The file is deleted first; the list, the adapter and deletedPaths change only if that works.
     * An empty message suppresses its toast.
     */
    private void deleteCurrentImage(String successMsg, String failedMsg) {
        String filePath = imagePaths.get(currentIndex);

        if (FileCompatUtils.deleteFile(new File(filePath))) {
            deletedPaths.add(filePath);
            imagePaths.remove(currentIndex);
            pagerAdapter.notifyDataSetChanged();
            // The pager keeps its position when a middle page goes, so the title and currentIndex
            // are set again for the page now shown.
            if (!imagePaths.isEmpty()) {
                // It is skipped when the list is now empty, since reading imagePaths at any index
                // would then fail.
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
            if (!TextUtils.isEmpty(successMsg)) {
                showToast(successMsg);
            }
        } else {
            if (!TextUtils.isEmpty(failedMsg)) {
                showToast(failedMsg);
            }
        }
    }

    private void showMoreMenu(View v, final File file) {
        final PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_image_action, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                final ImagesViewerActivity activity = ImagesViewerActivity.this;
                if (itemId == R.id.use_as) {
                    FileIntents.attachTo(activity, file);
                    return true;
                } else if (itemId == R.id.open_with) {
                    FileIntents.viewFile(activity, file);
                    return true;
                } else if (itemId == R.id.edit_with) {
                    FileIntents.editFile(activity, file);
                    return true;
                } else if (itemId == R.id.get_colors) {
                    showColorPalette();
                    return true;
                } else if (itemId == R.id.to_private) {

                    // The start time is kept only to log how long the move took.
                    final long time = System.currentTimeMillis();
                    PrivateManager.getInstance()
                            .addToPrivate(file.getAbsolutePath(), new PrivateManager.PrivateResultListener() {
                                @Override
                                public void onResult(boolean success, String realPath, String message) {
                                    if (success) {
                                        showToast(R.string.has_move_to_private_album);
                                        // Once the copy into the private album succeeds, the
                                        // original is deleted and dropped from the pager. It shows
                                        // only the failure toast, since success was already
                                        // reported above.
                                        deleteCurrentImage("", "Origin file delete failed");
                                    } else {
                                        showToast(R.string.unknown_error);
                                    }
                                    Log.d(TAG, "time: " + (System.currentTimeMillis() - time));
                                    Log.d(TAG, "success: " + success + " path: " + realPath + " message: " + message);
                                }
                            });

                    return true;
                }
                // False lets an unhandled menu item fall through to default handling.
                return false;
            }
        });
        popupMenu.show();
    }

}
