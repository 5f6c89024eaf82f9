// Stand-in for the telmetor base library's FileComparator (not served by any registry): a small working replacement with only what this app calls.
package telmetor.base.lib.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    private final int sortIndex;

    public FileComparator(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public int compare(File a, File b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
    }
}
