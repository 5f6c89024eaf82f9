/*
 * Links PrivateFile models to Glide. buildLoadData pairs a PrivateFileKey made from the model's
 * path with a PrivateFileFetcher that supplies the decrypted InputStream. The nested factory,
 * registered in GalleryGlideModule, creates the loader. Two models with the same path get equal
 * keys.
 */
package telmetor.wang.gallery.glide;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import telmetor.wang.gallery.bean.PrivateFile;

import java.io.InputStream;
import java.security.MessageDigest;

public class PrivateFileLoader implements ModelLoader<PrivateFile, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(PrivateFile model, int width, int height, Options options) {
        return new LoadData<>(new PrivateFileKey(model.path), new PrivateFileFetcher(model));
    }

    @Override
    public boolean handles(PrivateFile model) {
        // Every PrivateFile is accepted; no model is filtered out here.
        return true;
    }

    public static class PrivateFileLoaderFactory implements ModelLoaderFactory<PrivateFile, InputStream> {

        @Override
        public ModelLoader<PrivateFile, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new PrivateFileLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static class PrivateFileKey implements Key {
        String path;

        public PrivateFileKey(String path) {
            this.path = path;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Only the path, encoded with Key.CHARSET (UTF-8), feeds the disk cache digest. A null
            // path throws NullPointerException here, even though equals and hashCode accept it.
            messageDigest.update(path.getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PrivateFileKey that = (PrivateFileKey) o;

            // Paths compare by value, and two null paths are equal.
            return path != null ? path.equals(that.path) : that.path == null;
        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }
    }
}
