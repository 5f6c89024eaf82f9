/*
 * Static helpers that build the intent for each gallery screen and launch it from an activity or a
 * fragment. Extras travel under string keys such as "type", "data", "path", "list" and "position",
 * and each target screen must read them back under the same names. Screens started for a result
 * use fixed request codes, so the caller's onActivityResult must compare against those same
 * numbers.
 */
package telmetor.wang.gallery.core;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import telmetor.wang.gallery.FileDetailActivity;
import telmetor.wang.gallery.FileToActivity;
import telmetor.wang.gallery.FolderViewerActivity;
import telmetor.wang.gallery.ImagesViewerActivity;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.util.AppLog;
import telmetor.wang.gallery.ui.AlbumMarkNotUsedActivity;
import telmetor.wang.gallery.ui.AlbumNotUsedActivity;

import java.util.ArrayList;

public final class ActivityRouter {

    public static void startMarkNotUsedAlbum(Activity activity) {
        Intent intent = new Intent(activity, AlbumMarkNotUsedActivity.class);
        // Request code 307 is the value the caller's onActivityResult receives when this screen
        // finishes.
        activity.startActivityForResult(intent, 307);
    }

    public static void startFileTo(Activity activity, int type, ArrayList<String> paths) {
        Intent intent = new Intent(activity, FileToActivity.class);
        intent.putExtra("type", type);
        // The int type and the path list are passed on unchanged, and the list is read back under
        // the key "data".
        intent.putStringArrayListExtra("data", paths);
        activity.startActivityForResult(intent, 305);
    }

    public static void startFileDetail(Activity activity, String path) {
        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    public static void startImagesViewer(Activity activity, ArrayList<String> images, View view, int currentIndex) {
        Intent intent = new Intent(activity, ImagesViewerActivity.class);
        intent.putExtra("list", images);
        intent.putExtra("position", currentIndex);
        // The index does two jobs: it picks the starting image and it completes the shared-element
        // name. With index 3, the name is the resource string followed by 3, so the view passed in
        // must carry that same name.
        String transitionName = activity.getString(R.string.transition_name_image) + currentIndex;
        AppLog.log("ActivityRouter", "multi transition name: " + transitionName);
        ActivityOptionsCompat optionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                        view, transitionName);
        activity.startActivityForResult(intent, 302,
                optionsCompat.toBundle());

    }

    public static void startFolderViewer(Fragment fragment, String path) {
        Intent intent = new Intent(fragment.getContext(), FolderViewerActivity.class);
        intent.putExtra("data", path);
        // The fragment launches the screen, so the fragment's own onActivityResult receives
        // request code 304 rather than its activity's.
        fragment.startActivityForResult(intent, 304);
    }

    public static void startAlbumNotUsed(Activity activity) {
        Intent intent = new Intent(activity, AlbumNotUsedActivity.class);
        activity.startActivity(intent);
    }

}
