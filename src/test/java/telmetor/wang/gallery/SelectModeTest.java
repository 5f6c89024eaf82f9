/*
 * Drives the timeline's select mode with real clicks in a Robolectric MainActivity over four files
 * written at three ages. It then checks the toolbar title, the adapter's rows and which files are
 * left on storage. setUp writes the files before startMain, which waits until the timeline has
 * rows. Each helper settles the main looper after its click so that the next assertion sees the
 * updated views. The helpers address rows by adapter position, so every test relies on the row
 * layout listed at setUp.
 */
package telmetor.wang.gallery;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.ui.adapter.TimeLineAdapter;
import telmetor.wang.gallery.ui.fragment.TimeLineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Timeline select mode: entering and leaving it, delete and properties of the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectModeTest {
    /**
     * Read once when the class loads, so a and b share one timestamp and c and d sit whole days
     * before it.
     */
    private static final long NOW = System.currentTimeMillis();
    private File a, b, c, d;
    private MainActivity activity;
    private RecyclerView timeline;
    private TimeLineAdapter adapter;
    private Toolbar toolbar;

    /** Rows: [today, a, b, 2 days ago, c, 4 days ago, d]. */
    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        a = TestSupport.writeImage("DCIM/Camera", "a.jpg", NOW);
        b = TestSupport.writeImage("Pictures", "bb.jpg", NOW);
        c = TestSupport.writeImage("Pictures", "c.jpg", NOW - 2 * TestSupport.DAY);
        d = TestSupport.writeImage("Download", "d.jpg", NOW - 4 * TestSupport.DAY);
        activity = TestSupport.startMain();
        timeline = MainScreenTest.list(activity, TimeLineFragment.class);
        adapter = (TimeLineAdapter) timeline.getAdapter();
        toolbar = activity.findViewById(R.id.toolbar);
        MainScreenTest.settle();
    }

    private void tap(int position) {
        timeline.findViewHolderForAdapterPosition(position).itemView.performClick();
        MainScreenTest.settle();
    }

    /**
     * Clicks the check view of a day header, which selects that day's photos; header 3 holds only
     * c, so the count goes from 1 to 2.
     */
    private void tapHeader(int position) {
        timeline.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check).performClick();
        MainScreenTest.settle();
    }

    private void longPress(int position) {
        timeline.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        MainScreenTest.settle();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        MainScreenTest.settle();
    }

    @Test
    public void selectModeByMenuOrLongPressCountsAndLeaves() {
        menu(R.id.select);
        assertTrue(adapter.isSelectMode());
        assertNotNull(toolbar.getMenu().findItem(R.id.delete));
        tap(1);
        assertEquals("Select 1", toolbar.getTitle().toString());
        tapHeader(3);
        assertEquals("Select 2", toolbar.getTitle().toString());
        // A second tap on a clears it, so the count falls back to 1.
        tap(1);
        assertEquals("Select 1", toolbar.getTitle().toString());
        menu(R.id.cancel_action);
        assertFalse(adapter.isSelectMode());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        // A long press enters select mode and selects the pressed photo, c, in one step.
        longPress(4);
        assertTrue(adapter.isSelectMode());
        assertEquals("Select 1", toolbar.getTitle().toString());
        // Back in select mode only leaves the mode; the activity must stay open.
        activity.onBackPressed();
        assertFalse(adapter.isSelectMode());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteAfterConfirmRemovesFilesAndEmptyDays() {
        longPress(6);
        // d from the long press plus a and b from today's header are the 3 photos the dialog
        // names.
        tapHeader(0);
        menu(R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete 3 photos", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        MainScreenTest.settle();

        assertFalse(a.exists() || b.exists() || d.exists());
        assertTrue(c.exists());
        List<TimeLineImage> rows = adapter.getData();
        // Today's header and the 4-days header both go with their last photo, leaving [2 days ago,
        // c].
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isTitle());
        assertEquals(c, rows.get(1).imageFile);
        assertFalse(adapter.isSelectMode());
    }

    @Test
    public void imageThatCannotBeDeletedStaysWithItsDay() {
        longPress(4);
        tap(6);
        // c is gone from disk before the delete runs, so the app cannot delete it; the rows must
        // keep c under its header while d and its day go, leaving five rows.
        assertTrue(c.delete());
        menu(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        MainScreenTest.settle();

        List<TimeLineImage> rows = adapter.getData();
        assertEquals(5, rows.size());
        assertTrue(rows.get(3).isTitle());
        assertEquals(c, rows.get(4).imageFile);
        assertFalse(d.exists());
    }

    @Test
    public void propertiesShowCountAndTotalSize() {
        menu(R.id.select);
        // Header 0 selects a and b, whose files hold the bytes of their names, 5 and 6, so the
        // size row must show 11 bytes as Formatter renders them.
        tapHeader(0);
        menu(R.id.properties);
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.content_container)).getChildAt(0);
        View count = rows.getChildAt(0);
        View size = rows.getChildAt(1);
        assertEquals("2", ((TextView) count.findViewById(R.id.value)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, a.length() + b.length()),
                ((TextView) size.findViewById(R.id.value)).getText().toString());
    }
}
