/*
 * Checks the private album end to end. This covers PIN setup and entry with the optional recovery
 * email, listing encrypted files in PrivateActivity, restoring and deleting them from the viewer,
 * and loading them through Glide. privatePng makes the encrypted files, and setUp empties the
 * private folder's top-level entries before each test, so counts start from zero. find locates PIN
 * keys by their label text and typePin presses them on the newest dialog.
 */
package telmetor.wang.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.request.FutureTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import telmetor.wang.gallery.bean.PrivateFile;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.crypto.FileCipher;
import telmetor.wang.gallery.glide.GlideRequests;
import telmetor.wang.gallery.glide.PrivateFileFetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateAlbumTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs storage granted and at least one camera image, so the main screen has
        // something to load.
        TestSupport.grantStorage();
        TestSupport.writeImage("DCIM/Camera", "a.jpg", System.currentTimeMillis());
        File[] old = new File(AppSettings.privateDir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    /** Moves a real PNG encrypted into the private folder, named as the app names it. */
    static File privatePng(String name, int width, int height) throws Exception {
        // The plain PNG is deleted after encryption, so only the private copy is left.
        File plain = ImageViewerTest.png(name, width, height);
        File target = FileCipher.encryptFile(FileCipher.getKey(), plain.getPath(),
                AppSettings.privateDir + name + "_1000");
        plain.delete();
        return target;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. It returns null
     * when none matches, so clicking the result of a missing key throws.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void typePin(String pin) {
        // Keys are matched by label, so any single character shown on a key can be typed, digits
        // and the U+232B key alike.
        View keypad = ShadowDialog.getLatestDialog().findViewById(R.id.pin_lock_view);
        for (char c : pin.toCharArray()) {
            find(keypad, String.valueOf(c)).performClick();
        }
    }

    @Test
    public void pinEmailAndPinOpenThePrivateAlbum() throws Exception {
        // This one encrypted file is what the grid must hold at the end.
        privatePng("p.png", 8, 8);
        MainActivity main = TestSupport.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.to_private));
        Dialog setPin = ShadowDialog.getLatestDialog();
        typePin("1234");
        // Four digits finish the first-time PIN and close the dialog without any confirm press,
        // and the email dialog follows.
        assertFalse(setPin.isShowing());

        Dialog email = ShadowDialog.getLatestDialog();
        Button confirm = email.findViewById(R.id.btn_positive);
        // Confirming with an empty field shows a fixed toast. A malformed address shows the
        // email_format_error message and keeps the dialog open.
        confirm.performClick();
        assertEquals("无效地址", ShadowToast.getTextOfLatestToast());
        EditText input = (EditText) ((ViewGroup) email.findViewById(R.id.content_container)).getChildAt(0);
        input.setText("not-an-address");
        confirm.performClick();
        assertEquals(main.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        assertTrue(email.isShowing());
        // An address with surrounding spaces is still accepted and closes the dialog.
        input.setText(" me@example.com ");
        confirm.performClick();
        assertFalse(email.isShowing());

        // A wrong PIN shows a toast and leaves the entry dialog open.
        typePin("9999");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Four presses of the U+232B key come before the correct PIN, which then starts
        // PrivateActivity.
        typePin("\u232B\u232B\u232B\u232B1234");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), started.getComponent().getClassName());

        // The album is built from the intent main started, so it opens as it would from the PIN
        // screen.
        PrivateActivity album = Robolectric.buildActivity(PrivateActivity.class, started).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void skippingTheEmailGoesOnToThePin() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.to_private));
        typePin("4321");
        // The negative button on the email dialog skips the address. The same PIN typed next then
        // opens the album.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        typePin("4321");
        assertEquals(PrivateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privateViewerRestoresAndDeletes() throws Exception {
        // Keeps the bytes of a PNG made with the same name and size, because privatePng deletes
        // its own plain copy; the restored file is compared against these.
        byte[] original = Files.readAllBytes(ImageViewerTest.png("r.png", 12, 12).toPath());
        final File restored = privatePng("r.png", 12, 12);
        File other = privatePng("s.png", 12, 12);
        PrivateActivity album = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerView);
        // The listing order is not fixed, so the row for r.png is taken as 0 when its file lists
        // first and 1 otherwise.
        int index = new File(AppSettings.privateDir).list()[0].startsWith("r") ? 0 : 1;
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
        ImagesViewerActivity viewer = Robolectric.buildActivity(ImagesViewerActivity.class, open).setup().get();
        // Private images get no share button in the viewer.
        assertNull(viewer.findViewById(R.id.share));

        // Unlocking restores in the background. The wait ends when the encrypted copy is gone, and
        // the decrypted file in galleryDir must then match the original bytes.
        viewer.findViewById(R.id.lock_open).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !restored.exists();
            }
        });
        assertTrue(Arrays.equals(original, Files.readAllBytes(new File(AppSettings.galleryDir, "r.png").toPath())));
        // After the restore the delete acts on s.png's encrypted file, which confirming removes.
        viewer.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(other.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glideUsesTheAppModuleAndDecryptsPrivateFiles() throws Exception {
        // Clears the Glide singleton left by earlier tests, so the next with() builds it again and
        // the assertion sees the app's generated GlideRequests.
        Glide.tearDown();
        File encrypted = privatePng("g.png", 30, 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Glide.with(main) instanceof GlideRequests);
        // submit loads off the main thread. The size checks show a PrivateFile is decrypted and
        // decoded at its full 30 by 20.
        final FutureTarget<Bitmap> future = Glide.with(main).asBitmap()
                .load(new PrivateFile(encrypted.getPath())).submit();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return future.isDone();
            }
        });
        Bitmap bitmap = future.get();
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());

        // two private files of one name in two folders, both open at once
        InputStream x = fetch(FileCipher.encryptFile(FileCipher.getKey(),
                TestSupport.writeImage("Pictures", "x.png", 0).getPath(), AppSettings.privateDir + "x/same.png_1"));
        // Two encrypted files share the name same.png_1 in folders x and y. x's stream is read
        // only after y has been opened, so opening y must not change what x returns; its first
        // line must still be x.png.
        fetch(FileCipher.encryptFile(FileCipher.getKey(),
                TestSupport.writeImage("Pictures", "yy.png", 0).getPath(), AppSettings.privateDir + "y/same.png_1"));
        assertEquals("x.png", new Scanner(x).nextLine());
    }

    /**
     * The callback must run before loadData returns: the array cell catches the stream, and null
     * is returned if onLoadFailed ran or the data came later.
     */
    private static InputStream fetch(File encrypted) {
        final InputStream[] stream = new InputStream[1];
        new PrivateFileFetcher(new PrivateFile(encrypted.getPath())).loadData(Priority.NORMAL,
                new DataFetcher.DataCallback<InputStream>() {
                    @Override
                    public void onDataReady(InputStream data) {
                        stream[0] = data;
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                    }
                });
        return stream[0];
    }
}
