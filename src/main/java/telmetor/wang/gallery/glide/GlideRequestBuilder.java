/*
 * Request builder handed out by GlideRequests. It carries the transcode type chosen there through
 * load, apply and clone, so chained calls keep the typed GlideRequestBuilder. Each typed method
 * casts the result of the matching RequestBuilder call, which holds only while that call returns a
 * builder of this same class.
 */
package telmetor.wang.gallery.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Follows the same forwarding pattern as GlideOptions. The load, apply and clone() overrides route to
 * typed methods that return GlideRequestBuilder.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only classes in this package, such as GlideRequests, can create it.
     */
    GlideRequestBuilder(Glide glide,
                        RequestManager requestManager,
                        Class<TranscodeType> transcodeClass,
                        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        return applyRequest(options);
    }

    @Override
    public RequestBuilder<TranscodeType> load(File file) {
        // File models resolve through the registry, where GalleryGlideModule appended the
        // decrypting File loader.
        return loadFile(file);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        // A PrivateFile model arrives here, and the registry resolves it to PrivateFileLoader,
        // registered in GalleryGlideModule.
        return loadModel(model);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String path) {
        return loadPath(path);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return cloneBuilder();
    }

    public GlideRequestBuilder<TranscodeType> loadDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    public GlideRequestBuilder<TranscodeType> applyRequest(RequestOptions o) {
        // Options given here are applied on top of the builder's existing ones.
        return (GlideRequestBuilder<TranscodeType>) super.apply(o);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    public GlideRequestBuilder<TranscodeType> loadModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> loadPath(String path) {
        return (GlideRequestBuilder<TranscodeType>) super.load(path);
    }

    /**
     * The cast needs super.clone() to return a copy with the same runtime class as this builder.
     */
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
