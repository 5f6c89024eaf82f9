/*
 * Turns a list of image files into a timeline, newest first, with a date entry inserted before the
 * first image of each day. The input list is sorted in place.
 */
package telmetor.wang.gallery.core.util;

import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.util.DateUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeLineBuilder {
    public TimeLineBuilder() {
    }

    public List<TimeLineImage> buildTimeline(List<File> list) {
        List<TimeLineImage> images = new ArrayList<>();
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                // Descending by lastModified: the older file compares as greater, so newer files
                // come first.
                Collections.sort(list, new Comparator<File>() {
                    public int compareByModified(File imageFile1, File imageFile2) {
                        if (imageFile1.lastModified() < imageFile2.lastModified()) {
                            return 1;
                        }
                        return imageFile1.lastModified() == imageFile2.lastModified() ? 0 : -1;
                    }

                    @Override
                    public int compare(File lhs, File rhs) {
                        return compareByModified(lhs, rhs);
                    }
                });
            }

            // last holds the time of the current date entry; Long.MAX_VALUE seeds it before any
            // exists. A file on a different day from last adds a new entry carrying that file's
            // own time, then the file itself follows.
            long last = Long.MAX_VALUE;
            for (int i = 0; i < list.size(); i++) {
                File imageFile = list.get(i);
                long modified = imageFile.lastModified();
                if (!DateUtils2.isSameDay(last, modified)) {
                    images.add(new TimeLineImage(modified));
                    last = modified;
                }
                images.add(new TimeLineImage(list.get(i)));
            }
        }

        return images;
    }
}
