package telmetor.wang.gallery.glide;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import telmetor.wang.gallery.bean.PrivateFile;
import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.crypto.FileCipher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands Glide the decrypted contents of a PrivateFile as one InputStream per load.
 */
public class PrivateFileFetcher implements DataFetcher<InputStream> {
    /**
     * volatile so that a cancel() call from another thread is seen by loadData().
     */
    private volatile boolean cancelled;
    private PrivateFile file;
    private InputStream stream;

    public PrivateFileFetcher(PrivateFile file) {
        this.file = file;
    }

    private InputStream openStream() {
        File privateFile = new File(file.path);
        String cipherPath = privateFile.getAbsolutePath();
        String cipherFileName = privateFile.getName();
        // The decrypted copy keeps the encrypted file's folder path under the cache dir, so two
        // files with the same name in different folders map to different cache paths.
        String saveFilePath = AppSettings.getInstance().getCacheDirPath() + privateFile.getParent() + "/" +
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

    /**
     * Safe to call more than once: stream is nulled in finally, so a second call finds nothing to
     * close. A close failure is only logged.
     */
    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("Glide", "Glide", e);
            } finally {
                stream = null;
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // Cancellation is checked only before opening. A cancel() call after this point does not stop
        // the decryption.
        if (cancelled) {
            callback.onLoadFailed(new Exception("Canceled"));
            return;
        }
        // The stream is kept in a field so that cleanup() can close it later.
        stream = openStream();
        callback.onDataReady(stream);
    }
}
