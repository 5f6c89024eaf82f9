// Stand-in for the telmetor base library's FileProvider2 (not served by any registry): a small working replacement with only what this app calls.
package telmetor.base.lib.io;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class FileProvider2 {

    private FileProvider2() {
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
