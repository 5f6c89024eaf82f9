/*
 * Robolectric tests for plain file operations in FileCompatUtils and for how AppSettings filters
 * hidden paths through the exclude set. The file test runs copy, move and delete in order on one
 * file, so each step depends on the one before it having succeeded.
 */
package telmetor.wang.gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.FileCompatUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void moveCopyAndDeletePlainFiles() throws Exception {
        File source = TestSupport.writeImage("DCIM/Camera", "a.jpg", 1000L);
        // The parent folder of a freshly written image serves as an existing album folder.
        File album = TestSupport.writeImage("Pictures/Trip", "b.jpg", 1000L).getParentFile();
        byte[] content = Files.readAllBytes(source.toPath());

        // copyFileToDir keeps the source's name, so the copy is a.jpg inside the album, with the
        // same bytes.
        assertTrue(FileCompatUtils.copyFileToDir(source, album));
        assertArrayEquals(content, Files.readAllBytes(new File(album, "a.jpg").toPath()));
        assertTrue(source.exists());

        File moved = new File(album, "c.jpg");
        // moveFile takes a full target path, so the file can be renamed as it moves.
        assertTrue(FileCompatUtils.moveFile(source, moved));
        assertFalse(source.exists());
        assertArrayEquals(content, Files.readAllBytes(moved.toPath()));

        // a source that is gone can be neither copied nor moved
        assertFalse(FileCompatUtils.copyFile(source, new File(album, "d.jpg")));
        assertFalse(FileCompatUtils.moveFileToDir(source, album));
        assertFalse(new File(album, "d.jpg").exists());

        assertTrue(FileCompatUtils.deleteFile(moved));
        assertFalse(moved.exists());
    }

    @Test
    public void visibleAlbumsLeaveOutExcluded() {
        AppSettings settings = AppSettings.getInstance();
        settings.setHiddenPaths(Arrays.asList("/s/A", "/s/B", "/s/C"));
        assertEquals(Arrays.asList("/s/A", "/s/B", "/s/C"), settings.getVisibleHiddenPaths());

        // Excluding a path that is not hidden, /s/gone, does no harm; only B drops out of the
        // visible list.
        settings.setAlbumExclude(new HashSet<>(Arrays.asList("/s/B", "/s/gone")));
        assertEquals(Arrays.asList("/s/A", "/s/C"), settings.getVisibleHiddenPaths());
        // Excluding does not shorten the stored list; getHiddenPaths still returns all three.
        assertEquals(3, settings.getHiddenPaths().size());
    }
}
