// Stand-in for the telmetor base library's StringComparator (not served by any registry): a small working replacement with only what this app calls.
package telmetor.base.lib.utils;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {

    private final int sortIndex;

    public StringComparator(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public int compare(String a, String b) {
        int result = String.CASE_INSENSITIVE_ORDER.compare(a, b);
        return result != 0 ? result : a.compareTo(b);
    }
}
