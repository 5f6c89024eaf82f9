/*
 * A process-wide settings singleton. It keeps the application context, the folders known to hold a
 * .nomedia file and fixed storage paths, and it reads and writes user choices in shared
 * preferences. Methods that rely on the stored context do nothing, or return a default or null,
 * until setAppContext has run, and the Application's onCreate calls that first. The other
 * preference methods take a context argument instead. The removable card root is derived from the
 * saved document tree URI and then cached.
 */
package telmetor.wang.gallery.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import telmetor.lib.common.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSettings {


    public static final char[] charSetA = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', 'A'};
    public static final char[] charSetB = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', 'B'};


    private Context appContext;

    private ArrayList<String> supportedTypes = new ArrayList<>();
    private static String[] imageExtensions = {"jpg", "png", "jpeg", "jpe", "bmp", "webp"};
    private static String[] videoExtensions = {"mp4", "mkv", "webm", "avi"};
    private static String[] gifExtensions = {"gif"};
    private ArrayList<String> hiddenPaths = new ArrayList<>();
    /**
     * 内置SD卡的路径
     */
    public static final String trashDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FFGallery/trash/";
    /**
     * All three paths are built once, at class load, from the primary external storage root, and
     * each ends with a separator.
     */
    public static final String privateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FFGallery/private/";
    public static final String galleryDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FFGallery/";


    /**
     * 外置SD卡的路径
     */
    private String sdCardRoot = "";

    private static class InstanceHolder {
        /**
         * Holder-class idiom: the instance is created when getInstance first touches this class,
         * and class initialisation makes that thread safe.
         */
        private static AppSettings INSTANCE = new AppSettings();
    }

    public static AppSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setAlbumMode(int mode) {
        if (hasContext()) {
            PreferenceUtils.put(appContext, "sp_album_mode", mode);
        }
    }

    public void setAppContext(Context context) {
        this.appContext = context;
    }

    public void setTimelineSpanCount(Context context, int count) {
        // The count is clamped to the range 3 to 5, so 7 is stored as 5 and 1 as 3.
        if (count < 3) {
            count = 3;
        }
        if (count > 5) {
            count = 5;
        }
        PreferenceUtils.put(context, "sp_timeline_span_count", count);
    }

    public int getTimelineSpanCount(Context context) {
        // The default of 4 applies until a count has been saved.
        return (int) PreferenceUtils.get(context, "sp_timeline_span_count", 4);
    }

    public void setPrivatePassword(Context context, String number) {
        PreferenceUtils.put(context, "sp_private_pwd", number);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAlbumExclude(HashSet<String> exclude) {
        if (hasContext()) {
            SharedPreferences preferences = PreferenceUtils.getPreferences(appContext);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putStringSet("sp_album_exclude", exclude);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            edit.apply();
        }
    }

    public void setPrivateEmail(Context context, String emailAddress) {
        PreferenceUtils.put(context, "sp_private_email", emailAddress);
    }

    public void setHiddenPaths(List<String> paths) {
        // A null list leaves the current paths untouched; any other list replaces them outright
        // rather than merging.
        if (paths != null) {
            this.hiddenPaths.clear();
            this.hiddenPaths.addAll(paths);
        }
    }

    public String getPrivatePassword(Context context) {
        return (String) PreferenceUtils.get(context, "sp_private_pwd", "");
    }

    public ArrayList<String> getSupportedTypes() {
        // The list is filled on the first call with the image and gif extensions only. The same
        // list object is returned every time, so all callers share it.
        if (supportedTypes.isEmpty()) {
            supportedTypes.addAll(Arrays.asList(imageExtensions));
            supportedTypes.addAll(Arrays.asList(gifExtensions));
        }
        return supportedTypes;
    }

    public String getCacheDirPath() {
        return appContext.getCacheDir().getAbsolutePath();
    }

    /**
     * 图库中所有包含NoMedia文件的路径
     */
    public List<String> getHiddenPaths() {
        // The live list is returned, so changes made by callers show up in later calls.
        return hiddenPaths;
    }

    /**
     * 图库中包含NoMedia文件的路径，去掉被排除的相册
     */
    public List<String> getVisibleHiddenPaths() {
        // The method works on a copy so the exclusion never alters hiddenPaths. For example,
        // hidden [A, B] with exclude {B, C} gives [A].
        List<String> visiblePath = new ArrayList<>(hiddenPaths);
        Set<String> exclude = getAlbumExclude();
        if (visiblePath.size() > 0) {
            if (exclude != null && !exclude.isEmpty()) {
                for (String excludePath : exclude) {
                    if (visiblePath.contains(excludePath)) {
                        visiblePath.remove(excludePath);
                    }
                }
            }
        }
        return visiblePath;
    }

    public int getAlbumMode() {
        if (hasContext()) {
            // Mode 0 is returned both when nothing has been saved and when no context has been
            // set.
            return (int) PreferenceUtils.get(appContext, "sp_album_mode", 0);
        }
        return 0;
    }

    public boolean hasContext() {
        return appContext != null;
    }

    public String getSdCardRoot() {
        // Empty means either not looked up yet or no card found, so the lookup repeats until it
        // finds a path. After that, the cached value is kept.
        if (TextUtils.isEmpty(sdCardRoot)) {
            File file = FileCompatUtils.getExternalSdCardFile();
            if (file != null) {
                sdCardRoot = file.getAbsolutePath();
            }
        }
        return sdCardRoot;
    }

    public Set<String> getAlbumExclude() {
        if (hasContext()) {
            SharedPreferences preferences = PreferenceUtils.getPreferences(appContext);
            // The result is null both when nothing has been saved and when no context is set, so
            // callers must check for null.
            return preferences.getStringSet("sp_album_exclude", null);
        }
        return null;
    }

}
