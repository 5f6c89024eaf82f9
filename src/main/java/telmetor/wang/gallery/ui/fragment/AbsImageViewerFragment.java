/*
 * Base for the single-image pages of the image viewer. startFlow reads the path and position
 * arguments, asks the subclass for its view, gives that view a shared-element transition name and
 * then asks the subclass to load the image. Subclasses supply initView, getImageView and
 * loadImage, and startFlow calls them in that order, so getImageView can rely on initView having
 * run. Taps on the view with id imageView toggle the host's immersive mode. calculateScale gives
 * subclasses a starting zoom from the file's pixel size and the screen size, and the host must be
 * ImagesViewerActivity or getHostActivity throws.
 */
package telmetor.wang.gallery.ui.fragment;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.gallery.ImagesViewerActivity;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.ui.base.BaseFragment;
import telmetor.wang.gallery.util.AppLog;

public abstract class AbsImageViewerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "path" argument in startFlow; if it is still empty there, nothing else in
     * startFlow runs.
     */
    protected String imagePath;
    /**
     * Page index from the "position" argument; it is compared with the host's start position and
     * appended to the transition name.
     */
    protected int position;

    protected abstract void initView();

    protected abstract View getImageView();

    protected abstract void loadImage();

    /**
     * Throws instead of returning null, so the null checks in its callers never receive null from
     * here; the fragment must be attached to an ImagesViewerActivity whenever this is called.
     */
    public ImagesViewerActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ImagesViewerActivity) {
            return (ImagesViewerActivity) activity;
        } else {
            throw new RuntimeException("Cannot found host activity!");
        }
    }


    public float calculateScale(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled without building a
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(getContext());
        int screenWidth = screenSize.first;
        int screenHeight = screenSize.second;
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // Example on a 1080x1920 screen: a 2160x3840 image gets 1080/2160 = 0.5; a 500x800 image
        // stays at 1; a 1000x2500 image gets 1080/1000 = 1.08; an image exactly 1080 wide and no
        // taller than 1920 matches none of the first four branches and stays at 1.
        float scale;
        // Fit the image to the screen width whenever it exceeds the screen in any dimension
        if (imageWidth > screenWidth && imageHeight > screenHeight) {
            scale = screenWidth * 1.0f / imageWidth;//按比例缩放
        } else if (imageWidth < screenWidth && imageHeight < screenHeight) {
            scale = 1;
        } else if (imageWidth <= screenWidth && imageHeight > screenHeight) {
            scale = screenWidth * 1.0f / imageWidth;
        } else if (imageWidth > screenWidth && imageHeight <= screenHeight) {
            scale = screenWidth * 1.0f / imageWidth;
        } else {
            scale = 1;
        }
        return scale;
    }

    @Override
    public void onClick(View v) {
        // Only the view with id imageView reacts; subclasses register this fragment as its click
        // listener.
        switch (v.getId()) {
            case R.id.imageView:
                ImagesViewerActivity activity = getHostActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.toggleImmersiveMode();
                }
                break;
        }
    }

    @Override
    protected void startFlow() {
        // Without arguments imagePath stays null, and the empty check below stops the flow.
        Bundle bundle = getArguments();
        if (bundle != null) {
            imagePath = bundle.getString("path");
            position = bundle.getInt("position");


        }
        if (TextUtils.isEmpty(imagePath)) {
            AppLog.error("ImageViewerFrag", "image path is empty yet.");
            return;
        }
        initView();

        // Shared-element transitions exist only from Lollipop, so older versions skip the naming
        // and go straight to loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ImagesViewerActivity activity = getHostActivity();
            if (activity != null) {
                String transitionName;
                // With several images each page gets the base name plus its position, e.g.
                // position 3 gives the base name followed by "3"; a lone image uses a separate
                // fixed name.
                if (activity.getImageCount() > 1) {
                    transitionName = getString(R.string.transition_name_image) + position;
                } else {
                    transitionName = getString(R.string.transition_name_image_single);
                }
                AppLog.debug("ImageViewerFrag", "multi transition name: " + transitionName);
                final View view = getImageView();
                ViewCompat.setTransitionName(view, transitionName);
                // Only the page the viewer opened on resumes the postponed enter transition, and
                // only when its view is about to draw.
                if (activity.getStartPosition() == position) {
                    AppLog.debug("ImageViewerFrag", "multi transition name: " + transitionName);
                    view.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // Removing itself first keeps this to one call; returning true
                                    // lets the frame draw.
                                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                                    activity.startPostponedEnterTransition();
                                    return true;
                                }
                            });
                }
            }
        }

        // Runs on every API level, after the transition setup above.
        loadImage();
    }
}
