/*
 * Builds Android intents that hand image files to other apps: view, edit, share one or many, or
 * attach as data. Each file is turned into a content URI from FileProvider2 rather than a raw
 * path, and every intent sets FLAG_GRANT_READ_URI_PERMISSION so the app picked in the chooser can
 * read it. Each intent is wrapped in a chooser titled from a string resource.
 */
package telmetor.wang.gallery.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import telmetor.base.lib.io.FileProvider2;
import telmetor.wang.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileIntents {

    public static String getMimeType(File file) {
        return getMimeTypeFromPath(file.getAbsolutePath());
    }

    /**
     * The extension after the last dot is lowercased for MimeTypeMap. A missing path, a missing
     * dot or an unknown extension all give "unknown/unknown".
     */
    public static String getMimeTypeFromPath(String absolutePath) {
        String mimeType;
        if (absolutePath != null) {
            // Any dot in the path counts, including one in a folder name: '/a.b/photo' gives
            // 'b/photo', which MimeTypeMap does not know, so the result is 'unknown/unknown'.
            // '/x/IMG.PNG' gives 'png' and its image type.
            int lastDot = absolutePath.lastIndexOf('.');
            if (lastDot != -1) {
                String extension = absolutePath.substring(lastDot + 1).toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType == null) {
                    mimeType = "unknown/unknown";
                }
            } else {
                mimeType = "unknown/unknown";
            }
        } else {
            mimeType = "unknown/unknown";
        }
        return mimeType;
    }

    public static void attachTo(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // The receiving app reads the file through this provider URI, which the read grant below
        // opens to it.
        Uri uri = FileProvider2.getUriForFile(activity, file);
        intent.setDataAndType(uri, FileIntents.getMimeType(file));
        // setFlags replaces any flags already on the intent; the read grant is the only one set
        // here.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.use_as)));
    }

    public static void shareMultiple(Activity activity, List<File> files) {
        // A null or empty list starts nothing.
        if (files != null && files.size() > 0) {
            // Receivers read EXTRA_STREAM of ACTION_SEND_MULTIPLE as an ArrayList, and only that
            // form carries the read grant along.
            ArrayList<Uri> uris = new ArrayList<>();

            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                Uri uri = FileProvider2.getUriForFile(activity, file);
                uris.add(uri);
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        }
    }

    public static void viewFile(Activity activity, File imageFile) {
        // ACTION_VIEW and ACTION_EDIT carry the URI as intent data together with the type, so
        // receivers can match on both.
        Intent viewImage = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider2.getUriForFile(activity, imageFile);
        viewImage.setDataAndType(uri, FileIntents.getMimeType(imageFile));
        viewImage.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(viewImage, activity.getString(R.string.open_with)));
    }

    public static void editFile(Activity activity, File imageFile) {
        Intent editImage = new Intent(Intent.ACTION_EDIT);
        Uri uri = FileProvider2.getUriForFile(activity, imageFile);
        editImage.setDataAndType(uri, FileIntents.getMimeType(imageFile));
        editImage.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(editImage, activity.getString(R.string.edit_with)));
    }

    public static void shareFile(Activity activity, File imageFile) {
        Intent shareImage = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND carries the URI in EXTRA_STREAM, so only the type is set, not data.
        shareImage.setType(FileIntents.getMimeType(imageFile));
        Uri uri = FileProvider2.getUriForFile(activity, imageFile);
        shareImage.putExtra(Intent.EXTRA_STREAM, uri);
        shareImage.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareImage, activity.getString(R.string.share_to)));
    }
}
