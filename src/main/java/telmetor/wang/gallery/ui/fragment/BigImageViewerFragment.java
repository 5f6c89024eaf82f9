/*
 * Shows one large image with SubsamplingScaleImageView, which supports zoom and pan. newInstance
 * stores the path and position under the keys the base startFlow reads, and that flow then calls
 * initView, getImageView and loadImage here in turn. loadImage sets zoom limits, starts at the
 * scale calculateScale picks and routes taps to the base onClick.
 */
package telmetor.wang.gallery.ui.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import telmetor.wang.gallery.R;

public class BigImageViewerFragment extends AbsImageViewerFragment {
    private SubsamplingScaleImageView imageView;

    public static BigImageViewerFragment newInstance(String imagePath, int position) {
        BigImageViewerFragment fragment = new BigImageViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void configureImageView() {
        // Zoom runs from fitting the whole image inside the view up to four times.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        imageView.setMaxScale(4.0f);
        imageView.setZoomEnabled(true);
        imageView.setPanEnabled(true);

    }

    @Override
    protected void initView() {
        imageView = contentView.findViewById(R.id.imageView);
    }

    @Override
    protected View getImageView() {
        return imageView;
    }

    @Override
    protected void loadImage() {
        configureImageView();
        float scale = calculateScale(imagePath);
        // Starts at the computed scale with center point (0,0), and orientation taken from the
        // file's EXIF data.
        ImageViewState state = new ImageViewState(scale, new PointF(0, 0),
                SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        imageView.setImage(ImageSource.uri(imagePath), state);
        imageView.setOnClickListener(this);
    }


    /**
     * Returns the same view as getImageView.
     */
    public View getImage() {
        return imageView;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.frag_imageviewer;
    }
}
