/*
 * A timeline entry is either a header carrying a positive time or an image file, and isTitle is
 * true only for a header.
 */
package telmetor.wang.gallery.bean;

import java.io.File;

public class TimeLineImage {

    public File imageFile;
    public long titleTime;

    public TimeLineImage(long titleTime) {
        this.titleTime = titleTime;
    }

    public TimeLineImage(File imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isTitle() {
        return titleTime > 0 && imageFile == null;
    }
}
