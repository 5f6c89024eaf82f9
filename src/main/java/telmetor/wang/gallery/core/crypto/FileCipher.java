package telmetor.wang.gallery.core.crypto;

import android.util.Log;

import telmetor.wang.gallery.core.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES file encryption for the private album. The key comes from AppSettings.charSetA and the IV
 * from AppSettings.charSetB.
 */
public class FileCipher {
    private static final String TAG = "FileCipher";

    public static String getKey() {
        return new String(AppSettings.charSetA);
    }

    public static File encryptFile(String key, String srcPath, String targetPath) {
        return cipherFile(Cipher.ENCRYPT_MODE, key, srcPath, targetPath);
    }

    public static File decryptFile(String key, String srcPath, String targetPath) {
        return cipherFile(Cipher.DECRYPT_MODE, key, srcPath, targetPath);
    }

    /**
     * Decrypts into savePath and returns a stream of the decrypted bytes, or null on failure.
     */
    public static InputStream decryptToStream(String key, String cipherPath, String savePath) {
        File file = decryptFile(key, cipherPath, savePath);
        try {
            return file == null ? null : new FileInputStream(file);
        } catch (Exception e) {
            Log.e(TAG, "decryptToStream", e);
            return null;
        }
    }

    private static File cipherFile(int mode, String key, String srcPath, String targetPath) {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(new String(AppSettings.charSetB).getBytes("UTF-8")));
            in = new CipherInputStream(new FileInputStream(srcPath), cipher);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target;
        } catch (Exception e) {
            Log.e(TAG, "cipherFile " + srcPath, e);
            target.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                Log.e(TAG, "close", e);
            }
        }
    }
}
