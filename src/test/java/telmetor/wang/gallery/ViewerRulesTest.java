/*
 * Pins down rules of the private album, the image viewer and the file cipher. It covers the names
 * PrivateManager gives and restores, which start extras ImagesViewerActivity accepts, its result
 * codes, the chooser intents of its more menu, when the pager adapter picks the tiled fragment,
 * and an encryption round trip. Storage is granted before each test, and each test writes its own
 * files. result() turns PrivateManager's callback into a return value by idling the main looper
 * until the listener has stored a path.
 */
package telmetor.wang.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.PrivateManager;
import telmetor.wang.gallery.core.crypto.FileCipher;
import telmetor.wang.gallery.ui.adapter.CommonImageViewerFragmentPagerAdapter;
import telmetor.wang.gallery.ui.fragment.BigImageViewerFragment;
import telmetor.wang.gallery.ui.fragment.NormalAndGIFViewerFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerRulesTest {

    @Before
    public void setUp() {
        TestSupport.grantStorage();
    }

    /** Adds path to the private album, or restores it from there, and returns the target path. */
    private static String result(boolean add, String path) throws Exception {
        // A one-element array lets the anonymous listener hand back a value; null means no
        // callback yet, so a callback that passes a null path leaves waitFor looping until it
        // throws AssertionError.
        final String[] target = new String[1];
        PrivateManager.PrivateResultListener listener = new PrivateManager.PrivateResultListener() {
            @Override
            public void onResult(boolean success, String targetPath, String message) {
                target[0] = targetPath;
            }
        };
        if (add) {
            PrivateManager.getInstance().addToPrivate(path, listener);
        } else {
            PrivateManager.getInstance().restoreFromPrivate(path, listener);
        }
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return target[0] != null;
            }
        });
        return target[0];
    }

    @Test
    public void privateNamesGetAMillisTailThatRestoreCutsOnlyAfterTheDot() throws Exception {
        File source = TestSupport.writeImage("Pictures", "a.jpg", 0);
        final String added = result(true, source.getPath());
        // Quoting privateDir keeps its dots and slashes literal; the stored name is a.jpg plus an
        // underscore and a digit tail.
        assertTrue(added, added.matches(java.util.regex.Pattern.quote(AppSettings.privateDir) + "a\\.jpg_\\d+"));
        // Restoring cuts that tail and puts the file under galleryDir as a.jpg.
        assertEquals(AppSettings.galleryDir + "a.jpg", result(false, added));
        // An underscore before the dot, as in my_pic.jpg, or in a name with no dot, as in noext_5,
        // is kept: both restore under their own names.
        for (String name : Arrays.asList("my_pic.jpg", "noext_5")) {
            final File copy = new File(AppSettings.privateDir, name);
            Files.copy(new File(added).toPath(), copy.toPath());
            assertEquals(AppSettings.galleryDir + name, result(false, copy.getPath()));
        }
        // A private path with no file behind it reports an empty target path, which still ends the
        // wait in result().
        assertEquals("", result(false, AppSettings.privateDir + "gone.jpg_1"));
    }

    private static ImagesViewerActivity viewer(Intent intent) {
        return Robolectric.buildActivity(ImagesViewerActivity.class, intent).setup().get();
    }

    @Test
    public void viewerStartSingleWinsAndAMissingPositionIsRefused() throws Exception {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(
                TestSupport.writeImage("Pictures", "a.jpg", 0).getPath(),
                TestSupport.writeImage("Pictures", "b.jpg", 0).getPath()));
        Intent base = new Intent(RuntimeEnvironment.getApplication(), ImagesViewerActivity.class)
                .putStringArrayListExtra("list", list);
        // When both a position and a single path are given, the single file wins: its name is the
        // title, the start is 0 and only one image is shown.
        ImagesViewerActivity single = viewer(new Intent(base).putExtra("position", 1)
                .putExtra("single", TestSupport.writeImage("Pictures", "c.jpg", 0).getPath()));
        assertEquals("c.jpg", ImageViewerTest.title(single));
        assertEquals(0, single.getStartPosition());
        assertEquals(1, single.getImageCount());
        // A missing position extra makes the viewer finish at once, as does a position into an
        // empty list.
        assertTrue(viewer(new Intent(base)).isFinishing());
        assertTrue(viewer(new Intent(base).putExtra("position", 0)
                .putStringArrayListExtra("list", new ArrayList<String>())).isFinishing());
    }

    @Test
    public void viewerResultCodes() throws Exception {
        File a = TestSupport.writeImage("Pictures", "a.jpg", 0);
        File b = TestSupport.writeImage("Pictures", "b.jpg", 0);
        ImagesViewerActivity two = ImageViewerTest.openViewer(1, a, b);
        two.finishAfterTransition();
        // Leaving the viewer with nothing deleted gives 303, with the page shown, 1, as
        // exit_position.
        assertEquals(303, shadowOf(two).getResultCode());
        assertEquals(1, shadowOf(two).getResultIntent().getIntExtra("exit_position", -1));

        // deleting the first page shows the next one under the title
        ImagesViewerActivity first = ImageViewerTest.openViewer(0, a, b);
        first.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("b.jpg", ImageViewerTest.title(first));

        ImagesViewerActivity one = ImageViewerTest.openViewer(0, b);
        one.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        one.findViewById(R.id.share).performClick(); // nothing is left to share
        assertNull(shadowOf(one).getNextStartedActivity());
        one.finishAfterTransition();
        // After the only page was deleted, the test expects 301 instead.
        assertEquals(301, shadowOf(one).getResultCode());

        ImagesViewerActivity untouched = ImageViewerTest.openViewer(0, TestSupport.writeImage("Pictures", "c.jpg", 0));
        // Going back with nothing changed leaves the result at RESULT_CANCELED.
        untouched.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
    }

    @Test
    public void moreMenuIntentsOfferTheFileUnderTheirOwnTitles() throws Exception {
        ImagesViewerActivity viewer = ImageViewerTest.openViewer(0, TestSupport.writeImage("Pictures", "a.png", 0));
        // Each pair holds a more-menu id and the string the chooser must carry as its title;
        // actions lines up with it by index.
        int[][] cases = {{R.id.use_as, R.string.use_as}, {R.id.open_with, R.string.open_with}, {R.id.edit_with, R.string.edit_with}};
        String[] actions = {Intent.ACTION_ATTACH_DATA, Intent.ACTION_VIEW, Intent.ACTION_EDIT};
        for (int i = 0; i < cases.length; i++) {
            ImageViewerTest.pickMore(viewer, cases[i][0]);
            Intent chooser = shadowOf(viewer).getNextStartedActivity();
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(viewer.getString(cases[i][1]), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            assertEquals(actions[i], target.getAction());
            // The type comes from the .png file, and the data is a content URI rather than a file
            // path.
            assertEquals("image/png", target.getType());
            assertEquals("content", target.getData().getScheme());
        }
    }

    @Test
    public void onlyImagesOver2560PxAreTiledAndPrivateOnesNever() throws Exception {
        // A null manager is enough because the test only calls setPaths and getItem.
        CommonImageViewerFragmentPagerAdapter adapter = new CommonImageViewerFragmentPagerAdapter(null);
        File privateWide = ImageViewerTest.writePng(new File(AppSettings.privateDir, "w.png"), 2561, 1);
        // 2560 by 2560 stays a normal page, so the limit is strict; 2561 on either side tiles, but
        // a file under privateDir stays normal whatever its size.
        adapter.setPaths(new ArrayList<>(Arrays.asList(ImageViewerTest.png("edge.png", 2560, 2560).getPath(),
                ImageViewerTest.png("wide.png", 2561, 1).getPath(),
                ImageViewerTest.png("tall.png", 1, 2561).getPath(), privateWide.getPath())));
        assertTrue(adapter.getItem(0) instanceof NormalAndGIFViewerFragment);
        assertTrue(adapter.getItem(1) instanceof BigImageViewerFragment);
        assertTrue(adapter.getItem(2) instanceof BigImageViewerFragment);
        assertTrue(adapter.getItem(3) instanceof NormalAndGIFViewerFragment);
        privateWide.delete();
    }

    @Test
    public void fileCipherRoundTripsAndFailsWithNull() throws Exception {
        String key = FileCipher.getKey();
        File plain = TestSupport.writeImage("Pictures", "p.jpg", 0);
        String dir = Environment.getExternalStorageDirectory() + "/c/";
        File encrypted = FileCipher.encryptFile(key, plain.getPath(), dir + "enc");
        byte[] bytes = Files.readAllBytes(plain.toPath());
        // The encrypted copy must differ from the plain bytes, and decrypting it must give them
        // back exactly.
        assertFalse(Arrays.equals(bytes, Files.readAllBytes(encrypted.toPath())));
        assertArrayEquals(bytes, Files.readAllBytes(FileCipher.decryptFile(key, encrypted.getPath(), dir + "dec").toPath()));

        // Plain bytes fed to decryptFile give null and must leave no output file; a missing source
        // makes encryptFile return null too.
        assertNull(FileCipher.decryptFile(key, plain.getPath(), dir + "bad"));
        assertFalse(new File(dir + "bad").exists());
        assertNull(FileCipher.encryptFile(key, dir + "missing", dir + "out"));
    }
}
