/*
 * Configures Glide for the gallery. registerComponents adds two ways to get an InputStream:
 * PrivateFile models go through PrivateFileLoader, and File models go through a FileLoader whose
 * opener decrypts with FileCipher. applyOptions makes RGB_565 the preferred default decode format.
 * Glide calls both methods while it initializes, and the only state is the fileLoaderFactory
 * field, built once with the module.
 */
package telmetor.wang.gallery.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.FileLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import telmetor.wang.gallery.bean.PrivateFile;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.crypto.FileCipher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GalleryGlideModule extends AppGlideModule {

    /**
     * Every File that Glide loads as an InputStream goes through this opener. It is treated as
     * encrypted and decrypted into a cache-dir copy under the file's own folder path and name.
     */
    FileLoader.Factory<InputStream> fileLoaderFactory = new FileLoader.Factory<>(new FileLoader.FileOpener<InputStream>() {
        @Override
        public InputStream open(File data) throws FileNotFoundException {
            String cipherPath = data.getAbsolutePath();
            String cipherFileName = data.getName();
            // For example, cache dir /c and file /d/a/x.jpg give /c/d/a/x.jpg, which mirrors the
            // encrypted file's folder under the cache dir.
            String saveFilePath = AppSettings.getInstance().getCacheDirPath() + data.getParent() + "/" +
                    cipherFileName;
            return FileCipher.decryptToStream(
                    FileCipher.getKey(),
                    cipherPath,
                    saveFilePath
            );
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public void close(InputStream stream) throws IOException {
            // The null check lets close be called even when open produced no stream.
            if (stream != null) {
                stream.close();
            }
        }
    });

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places each loader after any already registered for the same model and data
        // class.
        registry.append(PrivateFile.class, InputStream.class, new PrivateFileLoader.PrivateFileLoaderFactory());

        registry.append(File.class, InputStream.class, fileLoaderFactory);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // PREFER_RGB_565 uses two bytes per pixel instead of four. Glide may still decode to
        // ARGB_8888 when the image needs alpha, and a single request can override the format
        // through format().
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }
}
