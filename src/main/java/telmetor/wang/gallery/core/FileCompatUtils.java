/*
 * File operations that fall back to the Storage Access Framework when plain java.io calls cannot
 * write to a removable card. The user picks a folder tree through openDocumentTree,
 * handleActivityResult saves its URI, and getDocumentTreeUri reads it back. getPathFromUri turns
 * that URI into a file system path by matching its volume id against the system's storage volumes.
 * findDocumentFile maps a File under that path to a DocumentFile by walking the path parts down
 * from the tree root. deleteFile and moveFile try java.io first and fall back to the document
 * route, while copyFile picks the route by whether the target lies under the card root.
 */
package telmetor.wang.gallery.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public final class FileCompatUtils {

    public static Uri getDocumentTreeUri(Context context) {
        String sp_document_tree_uri = "";
        Uri treeUri = null;
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sp_document_tree_uri = defaultSharedPreferences.getString("sp_document_tree_uri", "");
            // When nothing is saved, Uri.parse of the empty string gives an empty Uri rather than
            // null, and getPathFromUri turns that into a null path. If an exception is thrown,
            // treeUri stays null.
            treeUri = Uri.parse(sp_document_tree_uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return treeUri;
    }

    public static DocumentFile findDocumentFile(final File baseFolder, boolean isDir, boolean create) {
        final Uri[] fullUri = new Uri[]{getDocumentTreeUri(AppSettings.getInstance().getAppContext())};
        String fullPath;
        try {
            // The canonical path resolves links and ".." so the prefix tests against a root
            // compare like with like. If it cannot be resolved, the method returns null.
            fullPath = baseFolder.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
        String baseFolderPath = null;
        Uri treeUri = null;
        // The array holds one URI. The loop stops at the first root that prefixes the path. A null
        // root path still selects that URI. The lone separator of an unknown volume says nothing of
        // where the tree lies, so it is not taken as a root.
        for (int i = 0; baseFolderPath == null && i < fullUri.length; i++) {
            baseFolderPath = getPathFromUri(fullUri[i]);
            if (baseFolderPath != null && (!fullPath.startsWith(baseFolderPath)
                    || File.separator.equals(baseFolderPath))) {
                baseFolderPath = null;
            } else {
                treeUri = fullUri[i];
            }
        }

        // Fallback: the root comes from getExternalFilesDirs, while the saved tree URI is still
        // used. The path from the card root is walked from the tree, so only a tree granted at the
        // card root can hold it.
        if (baseFolderPath == null) {
            baseFolderPath = getExternalRootFor(baseFolder);
            treeUri = fullUri[0];
            if (baseFolderPath != null && !File.separator.equals(getTreePath(treeUri))) {
                baseFolderPath = null;
            }
        }

        if (baseFolderPath == null) {
            return null;
        } else {
            // The +1 skips the separator after the root, so "/storage/ABCD-1234/DCIM/a.jpg" with
            // root "/storage/ABCD-1234" gives "DCIM/a.jpg".
            String relativePath = fullPath.substring(baseFolderPath.length() + 1);

            DocumentFile document = DocumentFile.fromTreeUri(AppSettings.getInstance().getAppContext(), treeUri);
            // The path is split on "/", and the parts are walked from the tree root in order, one
            // folder level per part.
            String[] parts = relativePath.split("\\/");
            for (int i = 0; i < parts.length; i++) {

                // findFile compares names exactly, so the lower-case and upper-case forms are
                // tried next. For example, the part "dcim" finds a folder named "DCIM" only on the
                // upper-case try.
                DocumentFile nextDocument = document.findFile(parts[i]);
                if (nextDocument == null) {
                    nextDocument = document.findFile(parts[i].toLowerCase());
                }
                if (nextDocument == null) {
                    nextDocument = document.findFile(parts[i].toUpperCase());
                }

                if (nextDocument == null) {
                    // create governs only the folders before the last part; without it, a missing
                    // folder ends the walk with null. A missing last part is made either way, as a
                    // folder when isDir is set or as a file with MIME type "image" otherwise.
                    if (i < parts.length - 1) {
                        if (create) {
                            nextDocument = document.createDirectory(parts[i]);
                        } else {
                            return null;
                        }
                    } else if (isDir) {
                        nextDocument = document.createDirectory(parts[i]);
                    } else {
                        nextDocument = document.createFile("image", parts[i]);
                    }
                }
                document = nextDocument;
            }
            return document;
        }
    }

    public static File getExternalSdCardFile() {
        // The result is null when no tree URI is stored or its path comes back empty.
        Uri treeUri = getDocumentTreeUri(AppSettings.getInstance().getAppContext());
        if (treeUri != null) {
            String path = getPathFromUri(treeUri);
            if (!TextUtils.isEmpty(path)) {
                return new File(path);
            }
        }
        return null;
    }


    public static String getPathFromUri(Uri treeUri) {
        if (treeUri == null) {
            return null;
        }

        if (TextUtils.isEmpty(treeUri.toString())) {
            return null;
        }


        // The tree's volume id is mapped to its mount path; for example, doc id "ABCD-1234:DCIM"
        // yields the id "ABCD-1234".
        String volumePath = getVolumePath(getTreeRootId(treeUri), AppSettings.getInstance().getAppContext());
        if (volumePath == null) {
            return File.separator;
        } else {
            // Trailing separators are stripped from both parts before they are joined. Volume
            // "/storage/ABCD-1234" with tree path "DCIM" gives "/storage/ABCD-1234/DCIM". A tree
            // at the volume root has tree path "/", which strips to empty, so the volume path is
            // returned alone.
            if (volumePath.endsWith(File.separator)) {
                volumePath = volumePath.substring(0, volumePath.length() - 1);
            }

            String treePath = getTreePath(treeUri);
            if (treePath.endsWith(File.separator)) {
                treePath = treePath.substring(0, treePath.length() - 1);
            }

            if (treePath.length() > 0) {
                if (treePath.startsWith(File.separator)) {
                    return volumePath + treePath;
                } else {
                    return volumePath + File.separator + treePath;
                }
            } else {
                return volumePath;
            }
        }


    }

    /*
    @param uuid
    @param context
    @return
    * 5.0及以上才可以用这个方法，低于5.0时返回null
   */
    private static String getVolumePath(String uuid, Context context) {
        // The method returns null below API 21, and also whenever any lookup or call fails, since
        // the catch swallows every exception.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // The volume list and the StorageVolume getters are looked up by name at runtime. If
            // any of them is missing, control lands in the empty catch and the result is null.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object volumeObject = Array.get(result, i);
                String tmpUuid = (String) getUuid.invoke(volumeObject);
                boolean isPrimaryVolume = (boolean) isPrimary.invoke(volumeObject);
                // The primary volume is matched by the id "primary", and any other volume by its
                // UUID; volumes with no UUID are skipped.
                if (isPrimaryVolume && "primary".equals(uuid)) {
                    return (String) getPath.invoke(volumeObject);
                }

                if (tmpUuid != null) {
                    if (tmpUuid.equals(uuid)) {
                        return (String) getPath.invoke(volumeObject);
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String getTreeRootId(Uri treeUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String docId = DocumentsContract.getTreeDocumentId(treeUri);
            // A doc id made only of colons splits into no parts and gives null; otherwise the text
            // before the first colon is the root id.
            String[] split = docId.split(":");
            if (split.length > 0) {
                return split[0];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 1001 is the request code that openDocumentTree uses, so only the tree picker's result is
        // handled here. Any other code, or a result that is not RESULT_OK, changes nothing.
        if (requestCode == 1001) {
            String sp_document_tree_uri = defaultSharedPreferences.getString("sp_document_tree_uri", "");
            Uri oldTreeUri = null;
            if (!TextUtils.isEmpty(sp_document_tree_uri)) {
                oldTreeUri = Uri.parse(sp_document_tree_uri);
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = null;
                if ((treeUri = intent.getData()) != null) {
                    // commit writes synchronously, so the new URI is on disk before the permission
                    // is taken.
                    defaultSharedPreferences.edit().putString("sp_document_tree_uri", treeUri.toString()).commit();

                    int takeFlags = intent.getFlags();
                    // Only the read and write grant bits are kept, since
                    // takePersistableUriPermission accepts just those. Persisting the grant lets
                    // access to the tree survive restarts.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                }
            }
        }

    }

    public static void openDocumentTree(Fragment fragment) {
        if (fragment != null) {
            // The picker is launched only on API 21 and up. On older versions no result ever
            // arrives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent open_document_tree = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                fragment.startActivityForResult(open_document_tree, 1001);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getExternalRootFor(File file) {
        final String[] externalRoots = getExternalStorageRoots();
        try {
            for (String root : externalRoots) {
                // The first root that prefixes the canonical path wins. No match, or an I/O
                // failure, gives null.
                if (file.getCanonicalPath().startsWith(root)) {
                    return root;
                }
            }
        } catch (IOException io) {
            // Ignore
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalStorageRoots() {
        List<String> roots = new ArrayList<>();

        for (File file : AppSettings.getInstance().getAppContext().getExternalFilesDirs("external")) {
            // getExternalFilesDirs gives one app folder per volume. Null entries, for volumes that
            // are not available, are skipped, and so is the primary volume's folder, so only
            // secondary volumes remain.
            if (file != null && !file.equals(AppSettings.getInstance().getAppContext().getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("FileCompatUtils", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    // The part from "/Android/data" onward is cut off. For example,
                    // "/storage/ABCD-1234/Android/data/app/files/external" becomes
                    // "/storage/ABCD-1234".
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    roots.add(path);
                }
            }
        }
        return roots.toArray(new String[roots.size()]);
    }

    public static boolean isInSdCard(String path) {
        String sdCardRoot = AppSettings.getInstance().getSdCardRoot();
        // The prefix test ignores case. With no known card root, no path counts as being on the
        // card.
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(sdCardRoot)
                && path.toLowerCase().startsWith(sdCardRoot.toLowerCase());
    }

    /*
    *  true for android 5.0 and later
    */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Tries a plain delete first, then the document on API 21 and up. The final result is whether
     * the file is gone. create=false means the lookup makes no folders missing along the path.
     */
    public static boolean deleteFile(File file) {
        boolean deleted = file.delete();

        if (deleted) {
            return true;
        }

        if (isLollipopOrLater()) {
            DocumentFile document = findDocumentFile(file, false, false);
            if (document != null) {
                // The document route returns its own delete result directly and skips the final
                // exists check.
                return document.delete();
            }
        }

        return !file.exists();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getTreePath(Uri treeUri) {
        // The text after the first colon is the path inside the volume, so "ABCD-1234:DCIM/Camera"
        // gives "DCIM/Camera". A tree at the volume root has no such part and gets the lone
        // separator.
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = docId.split(":");

        if (split.length >= 2) {
            String path = split[1];
            if (path != null) {
                return path;
            }
        }

        return File.separator;
    }

    public static boolean copyFile(File source, File target) {
        FileInputStream inStream = null;
        OutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inStream = new FileInputStream(source);
            // Targets on the card go through the document route on API 21 and up, with create set
            // so that missing folders get made. Before API 21, a card target fails at once.
            if (isInSdCard(target.getAbsolutePath())) {
                if (isLollipopOrLater()) {
                    DocumentFile documentFile = findDocumentFile(target, false, true);
                    if (documentFile != null) {
                        outStream = AppSettings.getInstance().getAppContext().getContentResolver().openOutputStream(documentFile.getUri());
                    }

                    if (outStream != null) {
                        // Data is copied in 4096-byte chunks until read returns -1.
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = inStream.read(buf)) != -1) {
                            outStream.write(buf, 0, len);
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                outStream = new FileOutputStream(target);
                inChannel = inStream.getChannel();
                outChannel = ((FileOutputStream) outStream).getChannel();
                // Targets off the card are copied with a channel transfer that asks for the
                // source's full size in one call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            return true;
        } catch (Exception e) {
            Log.e("FileCompatUtils", "Error when copying file from " + source.getAbsolutePath() + " to " + target.getAbsolutePath(), e);
            return false;
        } finally {
            // Each close has its own try, so a stream left null by an early return, or a close
            // that throws, does not stop the others from closing.
            try {
                inStream.close();
            } catch (Exception e) {
                Log.d("FileCompatUtils", "copyFile :" + e.getLocalizedMessage());
            }

            try {
                outStream.close();
            } catch (Exception e) {
                Log.d("FileCompatUtils", "copyFile :" + e.getLocalizedMessage());
            }

            try {
                inChannel.close();
            } catch (Exception e) {
                Log.d("FileCompatUtils", "copyFile :" + e.getLocalizedMessage());
            }

            try {
                outChannel.close();
            } catch (Exception e) {
                Log.d("FileCompatUtils", "copyFile :" + e.getLocalizedMessage());
            }
        }

    }

    public static boolean moveFile(File source, File target) {
        // renameTo fails when moving across file systems, and then a copy followed by deleting the
        // source takes its place. If the copy succeeds but the delete fails, both files remain and
        // the result is false.
        boolean success = source.renameTo(target);

        if (!success) {
            success = copyFile(source, target);
            if (success) {
                success = deleteFile(source);
            }
        }

        return success;
    }

    public static boolean copyFileToDir(File file, File toDir) {
        // The copy keeps the source's name, so a.jpg copied into /x becomes /x/a.jpg.
        return copyFile(file, new File(toDir, file.getName()));
    }

    public static boolean moveFileToDir(File file, File toDir) {
        return moveFile(file, new File(toDir, file.getName()));
    }

}
