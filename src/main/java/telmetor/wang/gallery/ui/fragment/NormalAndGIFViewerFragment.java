/*
 * Shows one normal image or GIF in a zoomable PhotoView. The base startFlow calls initView, which
 * also routes taps to the base onClick, and then loadImage, which picks a loader from the path. A
 * GIF is decoded straight into a GifDrawable held in a field so onDestroyView can recycle it.
 * Other images go through Glide, bound to this fragment.
 */
package telmetor.wang.gallery.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.chrisbanes.photoview.PhotoView;

import telmetor.wang.gallery.R;
import telmetor.wang.gallery.bean.PrivateFile;
import telmetor.wang.gallery.core.util.MediaUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class NormalAndGIFViewerFragment extends AbsImageViewerFragment {
    private PhotoView imageView;
    /**
     * Set only for a GIF that opened; null otherwise and after onDestroyView.
     */
    private GifDrawable gifDrawable;

    public static NormalAndGIFViewerFragment newInstance(String imagePath, int position) {
        NormalAndGIFViewerFragment fragment = new NormalAndGIFViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        imageView = contentView.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
    }

    @Override
    protected View getImageView() {
        return imageView;
    }

    @Override
    protected void loadImage() {
        // The private-album check comes first, so a GIF in a private album is loaded through Glide
        // as a PrivateFile, not as a GifDrawable.
        boolean isPrivateAlbum = MediaUtils.isPrivateAlbum(new File(imagePath));
        RequestBuilder<Drawable> requestBuilder;
        if (isPrivateAlbum) {
            PrivateFile privateFile = new PrivateFile(imagePath);
            requestBuilder = Glide.with(this).load(privateFile);
            requestBuilder.into(imageView);
        } else if (imagePath.toLowerCase().endsWith("gif")) {
            try {
                gifDrawable = new GifDrawable(imagePath);
                imageView.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
                requestBuilder = Glide.with(this).load(imagePath);
                requestBuilder.into(imageView);
            }
        } else {
            requestBuilder = Glide.with(this).load(imagePath);
            requestBuilder.into(imageView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The GIF's native memory is released with the page; loadImage makes a new one.
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.frag_normal_image_viewer;
    }
}
