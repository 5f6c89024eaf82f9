/*
 * Moves image files into and out of the private album by encrypting a copy into
 * AppSettings.privateDir and decrypting one into AppSettings.galleryDir. Each operation does its
 * file work in an AsyncTask background step and reports through PrivateResultListener from
 * onPostExecute on the main thread. Encrypted copies are named with the source name plus '_' and a
 * millisecond timestamp, and restoreFromPrivate strips that suffix again.
 */
package telmetor.wang.gallery.core;

import android.os.AsyncTask;
import android.util.Log;

import telmetor.wang.gallery.core.crypto.FileCipher;

import java.io.File;

public class PrivateManager {

    public interface PrivateResultListener {
        void onResult(boolean success, String target, String msg);
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static PrivateManager INSTANCE = new PrivateManager();
    }
    private PrivateManager() {
    }
    public static PrivateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addToPrivate(final String srcPath, final PrivateResultListener listener) {
        // A null listener throws at once on the calling thread, before any background work starts.
        if (listener == null) {
            throw new RuntimeException("should set privateProgressListener");
        }
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... params) {
                File srcFile = new File(srcPath);
                long timestamp = System.currentTimeMillis();
                if (srcFile.exists() && srcFile.isFile()) {
                    // Target is privateDir + name + '_' + current millis: 'a.jpg' becomes
                    // privateDir + 'a.jpg_123' when the time is 123. privateDir is joined without
                    // a separator, so it must end with one.
                    String target = AppSettings.privateDir + srcFile.getName();
                    target = target + "_" + timestamp;
                    File file = new File(target);
                    // Reached only on a same-millisecond name clash; the existing file is returned
                    // and reported as success without encrypting again.
                    if (file.exists()) {
                        Log.d("PrivateManager", "Already exist");
                        return file;
                    } else {
                        // params[0] is the same srcPath that was passed to execute.
                        String srcString = params[0];
                        return FileCipher.encryptFile(FileCipher.getKey(), srcString, target);
                    }
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                // null means the source was missing or not a regular file; a returned file that
                // does not exist is reported as an unknown error.
                if (file == null) {
                    listener.onResult(false, "", "Src file not exist");
                } else if (file.exists()) {
                    listener.onResult(true, file.getAbsolutePath(), "Has add to Private album");
                } else {
                    listener.onResult(false, "", "Unknown error");
                }
            }
        }.execute(srcPath);
    }

    /**
     * 解密私密文件到图库目录
     */
    public void restoreFromPrivate(final String encryptedPath, final PrivateResultListener listener) {
        if (listener == null) {
            throw new RuntimeException("should set privateProgressListener");
        }
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... params) {
                String srcPath = params[0];
                final File srcFile = new File(srcPath);
                if (srcFile.exists() && srcFile.isFile()) {
                    String name = srcFile.getName();
                    int suffixIndex = name.lastIndexOf(".");
                    int left = name.lastIndexOf("_");
                    // Strips the timestamp only when the last '_' comes after the last '.':
                    // 'a.jpg_123' has its dot at 1 and underscore at 5, giving 'a.jpg'; in
                    // 'my_photo.jpg' the underscore comes first, so the name stays whole.
                    if (suffixIndex < left
                            && suffixIndex != -1
                            && left != -1) {
                        name = name.substring(0, left);
                    }
                    // galleryDir is joined without a separator, as privateDir is in addToPrivate.
                    String target = AppSettings.galleryDir + name;
                    return FileCipher.decryptFile(FileCipher.getKey(), srcPath, target);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                // Same result mapping as addToPrivate, success message included.
                if (file == null) {
                    listener.onResult(false, "", "Src file not exist");
                } else if (file.exists()) {
                    listener.onResult(true, file.getAbsolutePath(), "Has add to Private album");
                } else {
                    listener.onResult(false, "", "Unknown error");
                }
            }
        }.execute(encryptedPath);
    }

}
