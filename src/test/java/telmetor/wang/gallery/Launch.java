/*
 * Runs the real app against a folder of your own images and reports what it shows; it checks
 * nothing. It grants storage and copies each regular file from the folder named by the images
 * property onto emulated external storage, alternating between DCIM/Camera and Pictures. It then
 * starts MainActivity and waits until the albums tab's adapter has rows. Next, print and describe
 * list the laid-out rows of both tabs. Finally the whole window is rendered into
 * target/screen.png.
 */
package telmetor.wang.gallery;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Starts the app the way the host does: `mvn -q test -Dtest=Launch -Dimages=DIR`. Grants storage,
 * copies DIR's images into DCIM/Camera and Pictures, starts MainActivity, prints what both tabs
 * show and writes the window to target/screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        TestSupport.grantStorage();
        // listFiles returns null when the property names no readable directory; the loop then
        // copies nothing and the app starts on empty storage. The default "." is the working
        // directory.
        File[] images = new File(System.getProperty("images", ".")).listFiles();
        File root = Environment.getExternalStorageDirectory();
        int i = 0;
        for (File image : images == null ? new File[0] : images) {
            if (image.isFile()) {
                // Files alternate by listing order: the first, third and fifth go to DCIM/Camera
                // and the second, fourth and so on go to Pictures. So two or more files yield two
                // albums.
                File dir = new File(root, i++ % 2 == 0 ? "DCIM/Camera" : "Pictures");
                dir.mkdirs();
                File copy = new File(dir, image.getName());
                Files.copy(image.toPath(), copy.toPath());
                // The copy keeps the source's modification time, so the images keep their own
                // dates instead of all carrying the copy time.
                copy.setLastModified(image.lastModified());
            }
        }
        final MainActivity activity = TestSupport.startMain();
        final ViewPager pager = activity.findViewById(R.id.viewPager);
        // The lists fill in asynchronously, so this polls until the albums page, child 1 of the
        // pager, has rows before anything is printed.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView albums = pager.getChildAt(1).findViewById(R.id.recyclerView);
                return albums.getAdapter().getItemCount() > 0;
            }
        });
        // Child 0 of the pager is the timeline page and child 1 the albums page, the same order
        // the wait above relies on.
        print("Timeline", (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView));
        print("Albums", (RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView));

        View root1 = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the xxhdpi qualifier. Native
        // graphics mode is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root1.getWidth(), root1.getHeight(), Bitmap.Config.ARGB_8888);
        root1.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screen.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screen written to " + out.getAbsolutePath());
    }

    private static void print(String tab, RecyclerView list) {
        // The item count is the adapter's full row count, while the child count is only the rows
        // laid out on screen, so the second can be smaller.
        System.out.println("== " + tab + " (" + list.getAdapter().getItemCount() + " rows laid out: " + list.getChildCount() + ")");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + describe(list.getChildAt(i)));
        }
    }

    /**
     * Tells row kinds apart by the views they contain. A title view marks a day header, a name
     * view marks an album, with the action view's text added when present, and anything else
     * counts as an image cell. The title is checked first, so a row holding both is reported as a
     * header.
     */
    private static String describe(View view) {
        TextView title = view.findViewById(R.id.title);
        TextView name = view.findViewById(R.id.name);
        TextView count = view.findViewById(R.id.action);
        if (title != null) {
            return "day header " + title.getText();
        }
        if (name != null) {
            return "album " + name.getText() + (count != null ? " (" + count.getText() + ")" : "");
        }
        return "image cell";
    }
}
