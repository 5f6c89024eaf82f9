/*
 * Static helpers for albums and image files: reading image dimensions, summing file sizes, finding
 * supported images in one folder, and ordering folder and file lists. Supported types are fetched
 * from AppSettings on each call and matched as suffixes of the lowercased file name. Folder
 * ordering first sorts by name, then moves either the user's saved album order or the Camera,
 * Screenshots and Download folders to the front.
 */
package telmetor.wang.gallery.core.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import telmetor.base.lib.utils.FileComparator;
import telmetor.base.lib.utils.StringComparator;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.model.FolderStats;
import telmetor.wang.gallery.core.theme.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaUtils {
    /**
     * inJustDecodeBounds makes BitmapFactory read only the header and fill outWidth and outHeight
     * without allocating pixels. Those values are returned as found, even when the file could not
     * be decoded; a null or empty path gives null.
     */
    public static Pair<Integer, Integer> decodeImageSize(String imagePath){
        // 获取图片的尺寸信息
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int w = options.outWidth;
            int h = options.outHeight;

            return new Pair<>(w, h);
        }
        return null;
    }

    /**
     * Counts the files and sums their lengths; a null or empty list gives null rather than zeroed
     * stats.
     */
    public static FolderStats getFileStats(List<File> files) {
        if (files != null && files.size() > 0) {
            FolderStats folderStats = new FolderStats();
            folderStats.fileCount = files.size();
            for (File file : files) {
                folderStats.totalSize += file.length();
            }
            return folderStats;
        } else {
            return null;
        }
    }

    /**
     * 主界面文件夹列表的排序
     * <br>
     * 1. 用户自定义位置
     * 2. 默认将包含特殊文件夹的置顶
     */
    public static void sortFolders(Context context, List<String> list) {
        // Lists with zero or one entry are left as they are.
        if (list != null && list.size() > 1) {
            // Sorted first, so every folder not moved to the front below keeps this sorted order.
            sortStrings(list, 5);

            ArrayList<String> albumOrder = SettingsStore.getAlbumOrder();
            // Saved entries found in the list move to the front in saved order, and saved entries
            // no longer present are ignored. With list [A, B, C, D] and saved order [C, X, A],
            // usedPos is [C, A] and the result is [C, A, B, D].
            if (albumOrder != null && albumOrder.size() != 0) {
                ArrayList<String> usedPos = new ArrayList<>();
                for (int i = 0; i < albumOrder.size(); i++) {
                    String alum = albumOrder.get(i);
                    if (list.contains(alum)) {
                        usedPos.add(alum);
                    }
                }

                if (usedPos.size() > 0) {
                    // removeAll then addAll at index 0 keeps the relative order of the remaining
                    // items.
                    list.removeAll(usedPos);
                    list.addAll(0, usedPos);
                }
            } else {
                // 将默认的特殊文件夹排列到最前面
                moveSpecialFoldersFirst(list);
            }
        }
    }

    /**
     * 根据设置的sortIndex对文件进行排序
     *
     * @param list      list
     * @param sortIndex sortIndex
     */
    public static void sortFiles(List<File> list, int sortIndex) {
        if (list != null && list.size() > 1) {
            Collections.sort(list, new FileComparator(sortIndex));
        }
    }

    /**
     * Checks direct children only, not subfolders, and returns on the first child whose lowercased
     * name contains a dot and ends with a supported type. A null, non-directory or unlistable
     * folder gives false.
     */
    public static boolean hasImages(File file) {
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                int length = files.length;
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        String name = files[i].getName().toLowerCase();//文件名称
                        for (String type : AppSettings.getInstance().getSupportedTypes()) {//用来校验的文件类型
                            if (!TextUtils.isEmpty(name)) {
                                if (name.contains(".") && name.endsWith(type)) {//可以显示的图片
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the direct children whose lowercased name contains a dot and ends with a supported
     * type, in listFiles order; an empty list comes back when nothing matches or the folder cannot
     * be listed.
     */
    public static ArrayList<File> listImages(File file) {
        ArrayList<File> arrayList = new ArrayList<>();
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                int length = files.length;
                ArrayList<String> types = AppSettings.getInstance().getSupportedTypes();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        File image = files[i];
                        String name = image.getName().toLowerCase();//文件名称
                        for (String type : types) {//用来校验的文件类型
                            if (!TextUtils.isEmpty(name)) {
                                if (name.contains(".") && name.endsWith(type)) {//可以显示的图片
                                    arrayList.add(image);
                                }
                            }
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * 将某些文件夹移动到列表的最前面
     * @param list 原始列表
     */
    private static void moveSpecialFoldersFirst(List<String> list) {
        if(list != null && list.size() > 1) {
            String[] array = new String[3];
            String camera = "Camera";
            String screenShots = "Screenshots";
            String download = "Download";
            // Matches by suffix, so '/x/MyCamera' counts as Camera, and when several entries share
            // a suffix the last one in the list takes its slot.
            for (String one : list) {
                if (one.endsWith(camera)) {
                    array[0] = one;
                }
                if (one.endsWith(screenShots)) {
                    array[1] = one;
                }
                if (one.endsWith(download)) {
                    array[2] = one;
                }
            }


            // Found entries move to the front in the fixed order Camera, Screenshots, Download:
            // [/a, /b/Download, /c/Camera] becomes [/c/Camera, /b/Download, /a].
            ArrayList<String> usedPos = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                String alum = array[i];
                if (!TextUtils.isEmpty(alum)) {
                    usedPos.add(alum);
                    list.remove(alum);
                }
            }

            list.addAll(0, usedPos);
        }
    }

    /**
     * 排序文件夹
     * @param list    list
     * @param sortDir sortDir
     */
    public static void sortStrings(List<String> list, int sortDir) {
        if (list != null && list.size() > 1) {
            Collections.sort(list, new StringComparator(sortDir));
        }
    }

    /**
     * isPrivateAlbum 检查当前文件夹是否是私密相册
     *
     * @param file file
     * @return boolean
     */
    public static boolean isPrivateAlbum(File file) {
        // True when the file exists and its parent path plus '/' equals privateDir, so privateDir
        // must be stored with a trailing '/'.
        if (file != null && file.exists()) {
            String parent = file.getParentFile().getAbsolutePath() + "/";
            return AppSettings.privateDir.equals(parent);
        }
        return false;
    }
}
