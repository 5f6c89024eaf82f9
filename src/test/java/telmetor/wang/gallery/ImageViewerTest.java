/*
 * Robolectric tests for the full-screen image viewer: opening it from the timeline and reporting a
 * delete back, paging and toggling controls, and the share, info, colour palette and
 * move-to-private actions. The helpers write real PNG files, start ImagesViewerActivity with the
 * list and position extras, read the title, find a pager fragment by its position argument, and
 * pick entries from the overflow popup. Image data reaches the viewer only as file paths in the
 * intent.
 */
package telmetor.wang.gallery;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.util.FileIntents;
import telmetor.wang.gallery.ui.fragment.BigImageViewerFragment;
import telmetor.wang.gallery.ui.fragment.NormalAndGIFViewerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Before
    public void setUp() {
        TestSupport.grantStorage();
    }

    /** A real PNG, left half red, right half blue (colours the palette keeps exactly). */
    static File writePng(File file, int width, int height) throws IOException {
        // TYPE_INT_RGB has no alpha, so every pixel is opaque.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns below width / 2 take the first colour; with width 40, x 0 to 19 get the
                // first and x 20 to 39 the second.
                image.setRGB(x, y, x < width / 2 ? 0xF80000 : 0x0000F8);
            }
        }
        // ImageIO.write will not create missing folders, so they are made first.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    static File png(String name, int width, int height) throws IOException {
        return writePng(new File(Environment.getExternalStorageDirectory(), "Pictures/" + name), width, height);
    }

    static ImagesViewerActivity openViewer(int position, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesViewerActivity.class)
                .putStringArrayListExtra("list", paths).putExtra("position", position);
        return Robolectric.buildActivity(ImagesViewerActivity.class, intent).setup().get();
    }

    static String title(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.title)).getText().toString();
    }

    static Fragment page(ImagesViewerActivity viewer, int position) {
        // Idles the main looper first so the ViewPager has added its page fragments to the
        // fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            // Pages are found by their position argument, not by the order in the manager; null
            // means the page was never created.
            if (fragment.getArguments().getInt("position") == position) {
                return fragment;
            }
        }
        return null;
    }

    static void pickMore(ImagesViewerActivity viewer, int itemId) {
        viewer.findViewById(R.id.more).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content is either the ListView itself or a container whose first child is the
        // list.
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                // Clicks every entry with the matching id; a null view is enough because only the
                // position is used to pick the menu item.
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void tapOnTheTimelineOpensTheViewerAndBackReportsTheDelete() throws Exception {
        long now = System.currentTimeMillis();
        TestSupport.writeImage("DCIM/Camera", "new.jpg", now);
        File old = TestSupport.writeImage("DCIM/Camera", "old.jpg", now - TestSupport.DAY);
        MainActivity main = TestSupport.startMain();
        final RecyclerView timeline = main.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        // header, new.jpg, header, old.jpg
        timeline.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, open.intent.getIntExtra("position", -1));
        assertEquals(old.getPath(), open.intent.getStringArrayListExtra("list").get(1));

        ImagesViewerActivity viewer = Robolectric.buildActivity(ImagesViewerActivity.class, open.intent).setup().get();
        assertEquals("old.jpg", title(viewer));
        viewer.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(old.exists());
        viewer.onBackPressed();
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Pressing back returns RESULT_OK with the deleted file's path under the delete extra.
        assertEquals(Collections.singletonList(old.getPath()), result.getStringArrayListExtra("delete"));

        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, result);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the timeline drops from four rows to two, the header and new.jpg,
                // once the result has been handled.
                return timeline.getAdapter().getItemCount() == 2;
            }
        });
    }

    @Test
    public void pagesShowNameAndDateToggleControlsAndTileBigImages() throws Exception {
        File small = png("small.png", 40, 30);
        // At 2561 pixels wide this image is expected to get the tiling page, while the 40 by 30
        // one gets the normal page.
        File big = png("big.png", 2561, 4);
        ImagesViewerActivity viewer = openViewer(0, small, big);
        assertEquals("small.png", title(viewer));
        String date = DateUtils.formatDateTime(viewer, small.lastModified(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
        // The subtitle is the file's last-modified time, formatted with weekday, date, year and
        // time.
        assertEquals(date, ((TextView) viewer.findViewById(R.id.action_bar_subtitle)).getText().toString());
        Fragment first = page(viewer, 0);
        assertTrue(first instanceof NormalAndGIFViewerFragment);

        View controls = viewer.findViewById(R.id.control_layout);
        first.getView().findViewById(R.id.imageView).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        // Each tap on the image flips the controls, so two taps bring them back.
        first.getView().findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("big.png", title(viewer));
        assertTrue(page(viewer, 1) instanceof BigImageViewerFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareInfoColoursAndToPrivate() throws Exception {
        final File image = png("a.png", 40, 30);
        final ImagesViewerActivity viewer = openViewer(0, image, png("b.png", 8, 8));

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared image is sent as a content URI, not a file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        FileIntents.shareMultiple(viewer, Arrays.asList(image, image));
        Intent many = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        viewer.findViewById(R.id.info).performClick();
        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        View rows = detail.findViewById(R.id.details);
        // The detail screen should show the name, the size as Formatter writes it, and the size in
        // pixels as width x height.
        for (String value : Arrays.asList("a.png", Formatter.formatFileSize(detail, image.length()), "40 x 30")) {
            assertTrue(value, PrivateAlbumTest.find(rows, value) != null);
        }

        pickMore(viewer, R.id.get_colors);
        final View palette = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The palette is built off the main thread, so this polls until the first colour
                // appears as text.
                return PrivateAlbumTest.find(palette, "#F80000") != null;
            }
        });
        // Tapping a colour copies its hex text to the clipboard.
        PrivateAlbumTest.find(palette, "#0000F8").performClick();
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#0000F8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A file written by writeImage under a .png name; the test expects the palette to fail on
        // it and show the unknown error toast.
        pickMore(openViewer(0, TestSupport.writeImage("Pictures", "bad.png", 0)), R.id.get_colors);
        assertEquals(viewer.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());

        pickMore(viewer, R.id.to_private);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !image.exists();
            }
        });
        // The moved image is taken out of the viewer, leaving one of the two.
        assertEquals(1, viewer.getImageCount());
        String[] stored = new File(AppSettings.privateDir).list();
        // The file in the private folder is expected to be named after the original, then an
        // underscore and digits.
        assertTrue(Arrays.toString(stored), Arrays.toString(stored).matches(".*a\\.png_\\d+.*"));
    }
}
