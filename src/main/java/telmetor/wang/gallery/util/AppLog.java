package telmetor.wang.gallery.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class AppLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
