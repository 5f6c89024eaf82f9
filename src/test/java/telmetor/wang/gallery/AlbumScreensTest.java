/*
 * Robolectric tests for the album screens: moving and copying through FileToActivity, picking a
 * storage tree in settings, sorting albums by drag, browsing and deleting inside one album, and
 * excluding albums. Every test starts from the same storage: one image in each of the albums A, B
 * and C, all three set as hidden paths. The helpers find the shared recyclerView and tap rows by
 * adapter position. transfer opens the destination picker, taps the row whose index is the album's
 * index in getVisibleHiddenPaths, and polls until the activity finishes.
 */
package telmetor.wang.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.theme.SettingsStore;
import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.ui.AlbumMarkNotUsedActivity;
import telmetor.wang.gallery.ui.AlbumNotUsedActivity;
import telmetor.wang.gallery.ui.AlbumSortActivity;
import telmetor.wang.gallery.ui.adapter.FolderViewerAdapter;
import telmetor.wang.gallery.ui.adapter.TimeLineAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {
    /**
     * Album paths are built from the external storage root, so they match the absolute paths the
     * app reports for files written by TestSupport.
     */
    private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String a = root + "/Pictures/A";
    private final String b = root + "/Pictures/B";
    private final String c = root + "/Pictures/C";

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        long now = System.currentTimeMillis();
        TestSupport.writeImage("Pictures/A", "a.jpg", now);
        TestSupport.writeImage("Pictures/B", "b.jpg", now);
        TestSupport.writeImage("Pictures/C", "c.jpg", now);
        // Order matters: A, B, C become rows 0, 1 and 2 in every album list the tests tap by
        // position.
        AppSettings.getInstance().setHiddenPaths(Arrays.asList(a, b, c));
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static void clickRow(Activity activity, int position) {
        // Throws a NullPointerException if the row is not laid out, so positions must be ones the
        // screen has bound.
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Activity transfer(Intent intent, String album) throws Exception {
        final Activity activity = Robolectric.buildActivity(FileToActivity.class, intent).setup().get();
        // The row index comes from getVisibleHiddenPaths, which leaves out excluded albums, so
        // transfer still picks the right row after exclusions change.
        clickRow(activity, AppSettings.getInstance().getVisibleHiddenPaths().indexOf(album));
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return activity;
    }

    @Test
    public void moveToFromTimelineSelectMode() throws Exception {
        // Written a day back so the photo gets its own dated group on the timeline, apart from the
        // album images written now.
        File photo = TestSupport.writeImage("DCIM/Camera", "p.jpg", System.currentTimeMillis() - TestSupport.DAY);
        MainActivity main = TestSupport.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.select));
        RecyclerView timeline = main.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        List<TimeLineImage> cells = ((TimeLineAdapter) timeline.getAdapter()).getData();
        // Scans the adapter data rather than using a fixed position, because headers sit between
        // cells; the photo is matched by File equality.
        for (int i = 0; i < cells.size(); i++) {
            if (photo.equals(cells.get(i).imageFile)) {
                timeline.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        main.onOptionsItemSelected(new RoboMenuItem(R.id.move_to));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The test expects type 0 for move; the copy test below sends type 1.
        assertEquals(0, started.getIntExtra("type", -1));
        assertEquals(Arrays.asList(photo.getAbsolutePath()), started.getStringArrayListExtra("data"));

        Activity fileTo = transfer(started, b);
        assertEquals(Activity.RESULT_OK, shadowOf(fileTo).getResultCode());
        assertTrue(shadowOf(fileTo).getResultIntent().getBooleanExtra("is_success", false));
        assertFalse(photo.exists());
        assertTrue(new File(b, "p.jpg").exists());

        // Feeding FileToActivity's own result intent back to MainActivity is what ends select mode
        // and raises the Success toast checked below.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(fileTo).getResultIntent());
        assertFalse(main.isInSelectMode());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyOfMissingFileFails() throws Exception {
        // The source file is never created, so the copy has nothing to read.
        Intent intent = new Intent().putExtra("type", 1)
                .putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(root + "/DCIM/gone.jpg")));
        Activity fileTo = transfer(intent, a);
        // The result code is still RESULT_OK; failure is reported only through is_success being
        // false.
        assertEquals(Activity.RESULT_OK, shadowOf(fileTo).getResultCode());
        assertFalse(shadowOf(fileTo).getResultIntent().getBooleanExtra("is_success", true));
        assertFalse(new File(a, "gone.jpg").exists());

        // a second tap before the first copy ends leaves no progress dialog behind
        final Activity twice = Robolectric.buildActivity(FileToActivity.class, intent).setup().get();
        // Tap row 0 and, without waiting, row 1; both start while the first progress dialog is
        // still up.
        clickRow(twice, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        clickRow(twice, 1);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the activity is finishing and the newest dialog is closed; the
                // assert after it then checks the first dialog was closed too.
                return twice.isFinishing() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(first.isShowing());
    }

    @Test
    public void settingsPickSdCardTree() {
        // the device's primary volume, as StorageManager lists it on a phone
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // A primary volume rooted at the storage root lets the tree URI primary:DCIM below resolve
        // to root + /DCIM.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", new File(root), "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LinearLayout config = activity.findViewById(R.id.config);
        config.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = started.intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // Requests started from a support fragment carry the fragment's index in the upper 16
        // bits, so only the low 16 bits hold the code the fragment passed.
        assertEquals(1001, started.requestCode & 0xffff); // the fragment's request code

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // Child 1 of the SettingView row is its subtitle, which should now show the chosen folder
        // as a path.
        TextView subtitle = (TextView) ((ViewGroup) config.getChildAt(0)).getChildAt(1);
        assertEquals(root + "/DCIM", subtitle.getText().toString());

        LinearLayout others = activity.findViewById(R.id.others);
        others.getChildAt(1).performClick();
        // Expected text of the toast raised by the second row under others.
        assertEquals("当前为测试版，感谢使用\uD83D\uDE0A", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortAlbumsByDrag() throws Exception {
        ActivityController<AlbumSortActivity> controller = Robolectric.buildActivity(AlbumSortActivity.class).setup();
        RecyclerView rv = list(controller.get());
        // ItemTouchHelper keeps its callback in a private field, so it is read by reflection; the
        // helper is expected to be the list's first item decoration.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(rv.getItemDecorationAt(0));
        // drag C above A
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(2), rv.findViewHolderForAdapterPosition(0));
        controller.pause();
        // Pausing saves the order; the expected C, B, A means rows 0 and 2 swapped, rather than C
        // being inserted above A to give C, A, B.
        assertEquals(Arrays.asList(c, b, a), SettingsStore.getAlbumOrder());

        List<String> albums = new ArrayList<>(Arrays.asList(root + "/DCIM/Camera", a, b, c));
        MediaUtils.sortFolders(null, albums);
        // Albums with a saved order come first in that order, and the Camera album, which has
        // none, ends up last.
        assertEquals(Arrays.asList(c, b, a, root + "/DCIM/Camera"), albums);
    }

    @Test
    public void folderViewerOpensSelectsAndDeletes() throws Exception {
        // With a.jpg from setUp, album A now holds two images, so the adapter should count 2.
        TestSupport.writeImage("Pictures/A", "z.jpg", System.currentTimeMillis());
        Intent intent = new Intent().putExtra("data", a);
        FolderViewerActivity activity = Robolectric.buildActivity(FolderViewerActivity.class, intent).setup().get();
        RecyclerView rv = list(activity);
        assertEquals(2, rv.getAdapter().getItemCount());
        List<File> shown = ((FolderViewerAdapter) rv.getAdapter()).getData();

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImagesViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped position and the adapter's full list, so list entry 1 must be
        // the same file as adapter entry 1.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(shown.get(1).getAbsolutePath(), viewer.getStringArrayListExtra("list").get(1));

        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // Runs queued main-looper work so the toolbar shows select mode before its title and menu
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Select 1", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.copy_to));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(shown.get(1).exists());
        assertEquals(1, rv.getAdapter().getItemCount());
        // A delete sets RESULT_OK so the screen that opened the album can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void excludeAlbums() throws Exception {
        AppSettings.getInstance().setAlbumExclude(new HashSet<>(Arrays.asList(b)));
        ActivityController<AlbumNotUsedActivity> controller = Robolectric.buildActivity(AlbumNotUsedActivity.class).setup();
        RecyclerView rv = list(controller.get());
        // The exclude screen lists all three hidden paths, excluded or not, with a checkbox for
        // each.
        assertEquals(3, rv.getAdapter().getItemCount());
        CheckBox checkB = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_view);
        assertTrue(checkB.isChecked());
        // Each tap toggles a row: B goes from checked to unchecked, A from unchecked to checked.
        clickRow(controller.get(), 1); // uncheck B
        clickRow(controller.get(), 0); // check A
        controller.pause();
        // The new set is saved on pause, so after these two taps it holds only A.
        assertEquals(new HashSet<>(Arrays.asList(a)), AppSettings.getInstance().getAlbumExclude());

        AlbumMarkNotUsedActivity mark = Robolectric.buildActivity(AlbumMarkNotUsedActivity.class).setup().get();
        // This screen lists only visible albums, B and C, so row 1 is C.
        clickRow(mark, 1); // C, as A is hidden
        mark.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());
        // Marking C adds it to the excluded set, leaving B as the only visible album.
        assertEquals(new HashSet<>(Arrays.asList(a, c)), AppSettings.getInstance().getAlbumExclude());
        assertEquals(Arrays.asList(b), AppSettings.getInstance().getVisibleHiddenPaths());
    }
}
