/*
 * RequestManager subclass that hands out GlideRequestBuilder instead of the base builder and keeps
 * its stored options as GlideOptions. as() goes to asType, which constructs a GlideRequestBuilder.
 * load, asBitmap and asDrawable call the base versions and cast the result, which works because
 * those base versions build their builder through as().
 */
package telmetor.wang.gallery.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder<Drawable> load(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public RequestBuilder<Drawable> load(File file) {
        return loadFile(file);
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public RequestBuilder<Drawable> load(Object model) {
        return loadModel(model);
    }

    @Override
    public RequestBuilder<Drawable> load(String path) {
        return loadPath(path);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Plain options are copied into a new GlideOptions with applyOptions, so whatever is
        // stored through here is a GlideOptions. For example, a bare RequestOptions carrying only
        // PREFER_RGB_565 becomes a GlideOptions with the same format.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().applyOptions(options));
        }
    }

    public GlideRequestBuilder<Drawable> loadDrawable(Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    public GlideRequestBuilder<Drawable> loadModel(Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    public GlideRequestBuilder<Drawable> loadPath(String path) {
        return (GlideRequestBuilder<Drawable>) super.load(path);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // Each call makes a new builder tied to this manager and its context, decoding to
        // resourceClass.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast depends on the base asBitmap building through as(), which this class routes to
        // asType.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

}
