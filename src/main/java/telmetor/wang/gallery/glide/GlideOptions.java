/*
 * Subclasses Glide's RequestOptions so chained option calls return GlideOptions instead of the
 * base type. Each base method overridden here forwards to a final typed method, which calls the
 * super implementation and casts the result. Because the typed method goes straight to super, the
 * call never loops back through the override. Every cast relies on the super method returning an
 * object whose runtime class is GlideOptions, and clone() keeps that class for copies.
 * GlideRequests stores its options in this type, converting plain RequestOptions with
 * applyOptions.
 */
package telmetor.wang.gallery.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Base methods without an override here keep their RequestOptions return type, so a chain through
 * one of them loses the typed methods until the result is cast back.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * The cast succeeds only while super.clone() returns an object whose runtime class is
     * GlideOptions. Any copy it makes has to keep the subclass, or this throws ClassCastException.
     */
    public final GlideOptions cloneOptions() {
        return (GlideOptions) super.clone();
    }

    public final GlideOptions lockOptions() {
        return (GlideOptions) super.lock();
    }

    public final GlideOptions centerCropOptions() {
        return (GlideOptions) super.centerCrop();
    }

    public final GlideOptions fitCenterOptions() {
        return (GlideOptions) super.fitCenter();
    }

    public final GlideOptions centerInsideOptions() {
        return (GlideOptions) super.centerInside();
    }

    public final GlideOptions circleCropOptions() {
        return (GlideOptions) super.circleCrop();
    }

    public final GlideOptions dontAnimateOptions() {
        return (GlideOptions) super.dontAnimate();
    }

    public final GlideOptions dontTransformOptions() {
        return (GlideOptions) super.dontTransform();
    }

    /**
     * clone() routes to cloneOptions(), so copies made through the base type also come back as
     * GlideOptions.
     */
    @Override
    public GlideOptions clone() {
        return cloneOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        // The override and its typed partner form a pair. Callers holding a RequestOptions reach
        // the typed code through the override, and callers holding a GlideOptions can call
        // withSizeMultiplier directly and keep chaining.
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return withPlaceholder(drawable);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        return withDecodeFormat(decodeFormat);
    }

    @Override
    public <T> RequestOptions set(Option<T> option, T value) {
        return withOption(option, value);
    }

    @Override
    public RequestOptions transform(Transformation<Bitmap> transformation) {
        return withTransformation(transformation);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return withDownsampleStrategy(downsampleStrategy);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return withSkipMemoryCache(skip);
    }

    @Override
    public RequestOptions fallback(Drawable drawable) {
        return withFallback(drawable);
    }

    @Override
    public RequestOptions signature(Key key) {
        return withSignature(key);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions decode(Class<?> resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final GlideOptions withSizeMultiplier(float sizeMultiplier) {
        // Glide accepts multipliers from 0 to 1 and throws IllegalArgumentException outside that
        // range; 0.5 on a 200x100 target loads at 100x50.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideOptions withOverrideSize(int width, int height) {
        // The given width and height replace the target's own measured size, so 300, 200 loads at
        // 300x200 whatever size the view has.
        return (GlideOptions) super.override(width, height);
    }

    public final GlideOptions withPriority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    public final GlideOptions withDecodeFormat(DecodeFormat decodeFormat) {
        // Replaces the decode format for these options, such as the PREFER_RGB_565 default set in
        // GalleryGlideModule.
        return (GlideOptions) super.format(decodeFormat);
    }

    public final <T> GlideOptions withOption(Option<T> option, T value) {
        // The shared T ties the value's type to the option's type, so a mismatched value fails at
        // compile time.
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions withTransformation(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    public final GlideOptions withDownsampleStrategy(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    public final GlideOptions applyOptions(RequestOptions o) {
        // Copies the options set in o onto this object; GlideRequests uses it to turn a plain
        // RequestOptions into GlideOptions.
        return (GlideOptions) super.apply(o);
    }

    public final GlideOptions withPlaceholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    public final GlideOptions withSignature(Key signature) {
        // The key becomes part of the cache key, so changing it makes earlier cached results for
        // the same model miss.
        return (GlideOptions) super.signature(signature);
    }

    public final GlideOptions withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideOptions withResourceClass(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    public final GlideOptions withSkipMemoryCache(boolean skip) {
        // true keeps this load out of the in-memory cache only; the disk cache is governed
        // separately by withDiskCacheStrategy.
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    /**
     * lock(), centerCrop() through dontTransform() follow the same routing. Each goes to its typed method, which calls
     * the super version directly to avoid recursion.
     */
    @Override
    public RequestOptions lock() {
        return lockOptions();
    }

    public final GlideOptions withFallback(Drawable drawable) {
        // The fallback drawable is shown when the model passed to load is null.
        return (GlideOptions) super.fallback(drawable);
    }

    public final GlideOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // With true, a load whose data is not already cached fails instead of fetching from the
        // source.
        return (GlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions centerCrop() {
        return centerCropOptions();
    }

    @Override
    public RequestOptions fitCenter() {
        return fitCenterOptions();
    }

    @Override
    public RequestOptions centerInside() {
        return centerInsideOptions();
    }

    @Override
    public RequestOptions circleCrop() {
        return circleCropOptions();
    }

    @Override
    public RequestOptions dontAnimate() {
        return dontAnimateOptions();
    }

    @Override
    public RequestOptions dontTransform() {
        return dontTransformOptions();
    }
}
