/*
 * Checks the rules under the main screen without starting the activity. These are how
 * TimeLineBuilder groups files into dated rows, how DateUtils2.isSameDay follows local midnight,
 * the clamp on the timeline span count, folder order from MediaUtils.sortFolders and which files
 * the two MediaLoader scans report. Times are built from calendar midnights in a named zone, so
 * day boundaries are exact. The test that changes the default time zone restores it in a finally
 * block so later tests are unaffected.
 */
package telmetor.wang.gallery;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.MediaLoader;
import telmetor.wang.gallery.core.theme.SettingsStore;
import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.core.util.TimeLineBuilder;
import telmetor.wang.gallery.util.DateUtils2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the main screen rests on: day grouping, album order, settings limits and the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
    private static final long HOUR = 60L * 60 * 1000;

    /**
     * Returns the epoch millis of 00:00 on the given date in zone. clear() drops the current time
     * of day and milliseconds, so only the date set below counts. The month is zero-based, which
     * is why callers pass Calendar.MAY rather than 5.
     */
    private static long midnight(String zone, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void timelineHasOneHeaderPerDayNewestFirst() throws Exception {
        // Noon keeps every test time well inside its day, so late.jpg, one hour later, stays on
        // the same date as early.jpg.
        long noon = midnight(TimeZone.getDefault().getID(), 2024, Calendar.MAY, 10) + 12 * HOUR;
        File old = TestSupport.writeImage("t", "old.jpg", noon - 3 * TestSupport.DAY);
        File late = TestSupport.writeImage("t", "late.jpg", noon + HOUR);
        File mid = TestSupport.writeImage("t", "mid.jpg", noon - TestSupport.DAY);
        File early = TestSupport.writeImage("t", "early.jpg", noon);
        // The files go in shuffled, so the row order below must come from their times, not from
        // input order.
        List<TimeLineImage> rows = new TimeLineBuilder().buildTimeline(
                new ArrayList<>(Arrays.asList(old, late, mid, early)));

        // A null marks a header row. Trace: late (noon plus 1h) and early (noon) share 10 May
        // under one header, mid is 9 May and old is 7 May, each under its own header, giving seven
        // rows with newest first inside a day too.
        File[] expected = {null, late, early, null, mid, null, old};
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i] == null, rows.get(i).isTitle());
            assertEquals(expected[i], rows.get(i).imageFile);
        }
        // Row 3, the 9 May header, carries the modification time of mid, the only file of that
        // day.
        assertEquals(mid.lastModified(), rows.get(3).titleTime);
        // An empty input gives no rows at all, not a lone header.
        assertTrue(new TimeLineBuilder().buildTimeline(new ArrayList<File>()).isEmpty());
    }

    @Test
    public void sameDayFollowsLocalMidnightAndDaylightSaving() {
        TimeZone saved = TimeZone.getDefault();
        // The test sets the default zone to the one the midnights below are built in, so isSameDay
        // and the expected boundaries agree.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            long day = midnight("Europe/Berlin", 2024, Calendar.MAY, 10);
            // One millisecond before midnight is the previous day, and the last millisecond of a
            // 24-hour day is still the same day.
            assertFalse(DateUtils2.isSameDay(day - 1, day));
            assertTrue(DateUtils2.isSameDay(day, day + TestSupport.DAY - 1));
            assertFalse(DateUtils2.isSameDay(day + TestSupport.DAY, day));
            // 31 March 2024 has 23 hours there.
            long short1 = midnight("Europe/Berlin", 2024, Calendar.MARCH, 31);
            // Midnight plus 23 hours is already 1 April there, so the day boundary has to come
            // from the calendar, not from a fixed 24-hour length.
            assertTrue(DateUtils2.isSameDay(short1, short1 + 23 * HOUR - 1));
            assertFalse(DateUtils2.isSameDay(short1, short1 + 23 * HOUR));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void timelineSpanCountStaysWithinThreeToFive() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        // Values outside 3 to 5 are clamped: 2 reads back as 3 and 6 as 5, while 4 is kept as is.
        settings.setTimelineSpanCount(context, 2);
        assertEquals(3, settings.getTimelineSpanCount(context));
        settings.setTimelineSpanCount(context, 6);
        assertEquals(5, settings.getTimelineSpanCount(context));
        settings.setTimelineSpanCount(context, 4);
        assertEquals(4, settings.getTimelineSpanCount(context));
    }

    @Test
    public void foldersSortSavedOrderFirstElseSpecialFolders() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> list = new ArrayList<>(Arrays.asList("/s/Zeta", "/s/Download", "/s/Camera", "/s/alpha", "/s/Screenshots"));
        // With no saved order, Camera, Screenshots and Download come first in that order and the
        // rest sort by name ignoring case, which is why alpha comes before Zeta.
        MediaUtils.sortFolders(context, list);
        assertEquals(Arrays.asList("/s/Camera", "/s/Screenshots", "/s/Download", "/s/alpha", "/s/Zeta"), list);

        // A saved order wins. Listed paths come first in saved order, a saved path that is not in
        // the list (Gone) is skipped, and unlisted folders follow by name: Camera, Download,
        // Screenshots, no longer in special-folder order.
        SettingsStore.setAlbumOrder(Arrays.asList("/s/Zeta", "/s/Gone", "/s/alpha"));
        MediaUtils.sortFolders(context, list);
        assertEquals(Arrays.asList("/s/Zeta", "/s/alpha", "/s/Camera", "/s/Download", "/s/Screenshots"), list);
    }

    @Test
    public void scansLeaveOutHiddenFoldersAndNoMediaFolders() throws Exception {
        TestSupport.grantStorage();
        // Only c.jpg should be reported. Each other write tests one exclusion: a dot-prefixed
        // file, a non-image extension, a hidden subfolder, a folder holding .nomedia, and a hidden
        // top-level folder.
        File shown = TestSupport.writeImage("DCIM/Camera", "c.jpg", 1000);
        TestSupport.writeImage("DCIM/Camera", ".h.jpg", 1000);
        TestSupport.writeImage("DCIM/Camera", "notes.txt", 1000);
        TestSupport.writeImage("DCIM/.thumbs", "t.jpg", 1000);
        TestSupport.writeImage("DCIM/Quiet", "q.jpg", 1000);
        TestSupport.writeImage("DCIM/Quiet", ".nomedia", 1000);
        TestSupport.writeImage(".albums", "x.png", 1000);

        final List<TimeLineImage> images = new ArrayList<>();
        final List<String> folders = new ArrayList<>();
        // Two counts in all, one per callback, whichever listener method each scan calls.
        final CountDownLatch done = new CountDownLatch(2);
        MediaLoader.LoadListener listener = new MediaLoader.LoadListener() {
            @Override
            public void onImagesLoaded(boolean success, List<TimeLineImage> loaded, String msg) {
                images.addAll(loaded);
                done.countDown();
            }

            @Override
            public void onFoldersLoaded(boolean success, List<String> loaded, String msg) {
                folders.addAll(loaded);
                done.countDown();
            }
        };
        new MediaLoader().scanPublicFolders(listener);
        new MediaLoader().scanExternalStorage(listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The two rows are one day header and the single visible image after it, which is why the
        // image sits at index 1.
        assertEquals(2, images.size());
        assertEquals(shown, images.get(1).imageFile);
        // Only the camera folder is listed; the hidden, .nomedia and dot-prefixed folders add
        // none.
        assertEquals(Arrays.asList(shown.getParent()), folders);
    }
}
