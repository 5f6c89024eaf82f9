/*
 * Drives MainActivity under Robolectric as a user would and checks what the screen shows and what
 * it starts. Each test writes image files onto emulated storage, starts the activity and waits for
 * the asynchronous load before asserting. The helpers at the top do this: settle runs main-looper
 * work due in the next 100 ms, list finds a fragment's RecyclerView, waitForCount polls an
 * adapter's row count and pickItem taps an entry in the newest dialog's list.
 */
package telmetor.wang.gallery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.core.theme.ThemeSettings;
import telmetor.wang.gallery.ui.fragment.AlbumFragment;
import telmetor.wang.gallery.ui.fragment.TimeLineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs as a user drives them: permission, timeline, albums, tabs, camera, grid
 * size and theme.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Captured once when the class loads, so every test compares against the same instant and
     * files written at NOW fall on today's date.
     */
    private static final long NOW = System.currentTimeMillis();

    static void settle() {
        // idleFor advances the paused main looper's clock and runs tasks due within that window,
        // such as posted layout passes and results handed back to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static RecyclerView list(MainActivity activity, Class<? extends Fragment> type) {
        // Finds the fragment by class among those currently added. It reads the fragment's view,
        // so it only works after the fragment views exist. If there is no such fragment it fails
        // the test instead of returning null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Waits for an exact count, not a minimum, so extra rows also keep the condition false. settle
     * afterwards lets the list lay out the new rows before view holders are looked up.
     */
    static void waitForCount(final RecyclerView list, final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        settle();
    }

    static void pickItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Builds the row view at position from the dialog's adapter and clicks it there, as a tap
        // on that entry would.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        settle();
    }

    @Test
    public void refusedForGoodLeadsToAppSettingsAndLoadsOnReturn() throws Exception {
        // Makes Environment's public-directory lookups resolve under the external storage root the
        // test files are written to.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TestSupport.writeImage("DCIM/Camera", "a.jpg", NOW);
        // This activity is only created, so pressing back happens before the timeline has an
        // adapter; it must simply finish rather than fail.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        early.onBackPressed(); // before the timeline has made its adapter
        assertTrue(early.isFinishing());
        // setup runs create, start and resume. With storage not granted the activity requests
        // permission, and 123 is the request code it must use.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);

        // Both permissions are refused, so a dialog appears. Its positive button must start the
        // app-details settings screen for a result, with request code 16061.
        activity.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(16061, settings.requestCode);

        // Granting before the result comes back is what the user would do in settings. The
        // timeline must then load even though the result code is RESULT_CANCELED, giving one
        // header and one image.
        TestSupport.grantStorage();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitForCount(list(activity, TimeLineFragment.class), 2);
    }

    @Test
    public void timelineShowsDaysNewestFirstWithGifBadgeAndPullRefreshes() throws Exception {
        TestSupport.grantStorage();
        TestSupport.writeImage("DCIM/Camera", "old.jpg", NOW - 2 * TestSupport.DAY);
        TestSupport.writeImage("Pictures", "new.gif", NOW);
        MainActivity activity = TestSupport.startMain();
        RecyclerView timeline = list(activity, TimeLineFragment.class);
        settle();

        // Rows are 0 today's header, 1 new.gif, 2 the header two days back and 3 old.jpg. The GIF
        // row shows its type badge and the JPEG row hides it.
        TextView header = timeline.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        // The header text is the day in yyyy-MM-dd form, formatted in the default time zone.
        assertEquals(DateFormat.format("yyyy-MM-dd", NOW).toString(), header.getText().toString());
        assertEquals(View.VISIBLE, timeline.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type).getVisibility());
        assertNotNull(timeline.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title));
        assertEquals(View.GONE, timeline.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.type).getVisibility());

        // This file is written after startup, so only a refresh can find it. Being four days back
        // it adds a third day, making six rows.
        TestSupport.writeImage("Download", "later.png", NOW - 4 * TestSupport.DAY);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) timeline.getParent();
        // The refresh listener is read from the private mListener field by reflection and called
        // directly, in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitForCount(timeline, 6);
        // The spinner must be off once the reload has delivered its rows.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void albumsInGridModeSpecialFirstWithoutExcluded() throws Exception {
        TestSupport.grantStorage();
        File root = Environment.getExternalStorageDirectory();
        // Album mode 1 gives the two-column grid checked below.
        AppSettings.getInstance().setAlbumMode(1);
        // The exclusion is given as the Secret folder's absolute path; that album must then be
        // left out, so four albums remain.
        AppSettings.getInstance().setAlbumExclude(new java.util.HashSet<>(
                Collections.singleton(new File(root, "Secret").getAbsolutePath())));
        TestSupport.writeImage("Pictures", "a.jpg", NOW);
        TestSupport.writeImage("Alpha", "b.jpg", NOW);
        TestSupport.writeImage("Download", "c.jpg", NOW);
        TestSupport.writeImage("DCIM/Camera", "d.jpg", NOW);
        TestSupport.writeImage("Secret", "e.jpg", NOW);
        MainActivity activity = TestSupport.startMain();
        RecyclerView albums = list(activity, AlbumFragment.class);
        waitForCount(albums, 4);

        assertEquals(2, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
        // Camera and Download come first as special folders, then Alpha and Pictures by name, with
        // Secret absent.
        String[] expected = {"Camera", "Download", "Alpha", "Pictures"};
        for (int i = 0; i < expected.length; i++) {
            TextView name = albums.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            assertEquals(expected[i], name.getText().toString());
        }
    }

    @Test
    public void bottomNavAndSwipeSwitchPagesAndMenu() throws Exception {
        TestSupport.grantStorage();
        TestSupport.writeImage("DCIM/Camera", "a.jpg", NOW);
        MainActivity activity = TestSupport.startMain();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        settle();
        // On the timeline tab the toolbar menu carries the camera item.
        assertNotNull(menu.findItem(R.id.camera));

        // Selecting the second bottom tab moves the pager to page 1 and swaps the toolbar menu to
        // the albums one, with sort and without camera.
        nav.setSelectedItemId(R.id.tab_1);
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(menu.findItem(R.id.sort));
        assertNull(menu.findItem(R.id.camera));

        // The reverse direction: moving the pager, as a swipe would, updates the bottom nav
        // selection and brings the camera item back.
        pager.setCurrentItem(0);
        settle();
        assertEquals(R.id.tab_0, nav.getSelectedItemId());
        assertNotNull(menu.findItem(R.id.camera));
    }

    @Test
    public void cameraOpensStillImageCameraOrToastsWithoutOne() throws Exception {
        TestSupport.grantStorage();
        TestSupport.writeImage("DCIM/Camera", "a.jpg", NOW);
        MainActivity activity = TestSupport.startMain();
        // checkActivities(true) makes intents that no activity resolves fail to start, so with no
        // camera registered the tap ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.camera));
        assertEquals(activity.getString(R.string.can_not_find_camera), ShadowToast.getTextOfLatestToast());

        // A made-up activity registered with a default-category filter for the still-image action;
        // once it is present, the same tap starts that action instead of showing the toast.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        IntentFilter filter = new IntentFilter("android.media.action.STILL_IMAGE_CAMERA");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.camera));
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gridSizeSmallGivesFiveColumns() throws Exception {
        TestSupport.grantStorage();
        TestSupport.writeImage("DCIM/Camera", "a.jpg", NOW);
        MainActivity activity = TestSupport.startMain();
        RecyclerView timeline = list(activity, TimeLineFragment.class);
        // The timeline starts with four columns.
        assertEquals(4, ((GridLayoutManager) timeline.getLayoutManager()).getSpanCount());

        // Entry 2 of the grid-size dialog stores five columns. It is applied to the same layout
        // manager, so the live grid changes without a new activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.span_count));
        pickItem(2);
        assertEquals(5, AppSettings.getInstance().getTimelineSpanCount(activity));
        assertEquals(5, ((GridLayoutManager) timeline.getLayoutManager()).getSpanCount());
    }

    @Test
    public void darkThemeIsStoredAndScreenRecreatedDark() throws Exception {
        TestSupport.grantStorage();
        TestSupport.writeImage("DCIM/Camera", "a.jpg", NOW);
        // The controller is kept because recreating the activity swaps the instance it holds; get
        // after the theme change returns the new one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.theme));
        // Entry 1 of the theme dialog stores theme mode 1 and recreates the activity to apply it.
        pickItem(1);
        assertEquals(1, ThemeSettings.getThemeMode(activity));
        MainActivity recreated = controller.get();
        assertTrue(recreated != activity);
        // The recreated screen's background attribute must resolve to the dark color resource.
        assertEquals(activity.getResources().getColor(R.color.bg_dark), ThemeAttrs.getAppBgColor(recreated));
    }
}
