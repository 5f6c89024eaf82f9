/*
 * Picks an icon for an album from its folder name. A name mapped to a package gets that app's icon
 * when the app is installed. Otherwise a few well-known names get a bundled vector tinted with the
 * theme accent colour, and any other name gets null. Both lookup tables are filled on first use.
 */
package telmetor.wang.gallery.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import telmetor.lib.common.util.DrawableUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.theme.ThemeAttrs;

import java.util.HashMap;

public class FolderIcons {

    /**
     * Folder name to bundled drawable resource; keys match the exact name, case included.
     */
    private HashMap<String, Integer> iconResIds;

    /**
     * Folder name to the package whose app icon stands for that folder; several names may share a
     * package.
     */
    private HashMap<String, String> packageNames;

    private Context context;
    private PackageManager packageManager;

    public FolderIcons(Context context) {
        this.context = context;
        // The package manager comes from the application context; context itself is kept for
        // resources and the theme accent colour.
        packageManager = context.getApplicationContext().getPackageManager();
    }

    private void initMaps() {
        if (iconResIds == null) {
            iconResIds = new HashMap<>();
            iconResIds.put("Camera", R.drawable.v_photo_camera);
            iconResIds.put("Download", R.drawable.v_file_download);
            iconResIds.put("Screenshots", R.drawable.v_crop_free);
        }

        if (packageNames == null) {
            packageNames = new HashMap<>();
            packageNames.put("CoolMarket", "com.coolapk.market");
            packageNames.put("QQfile_recv", "com.tencent.mobileqq");
            packageNames.put("QQ_Images", "com.tencent.mobileqq");
            packageNames.put("Alipay", "com.eg.android.AlipayGphone");
            packageNames.put("FFGallery", "telmetor.wang.gallery");
            packageNames.put("Jandan", "com.danielstudio.app.wowtu");
            packageNames.put("WeiXin", "com.tencent.mm");
        }
    }

    /**
     * Any failure, such as the package not being installed, is swallowed and gives null, so
     * getIcon falls back to the resource table.
     */
    private Drawable loadAppIcon(String packageName) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationIcon(applicationInfo);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * An app icon wins over a bundled one. 'Download' has no package mapping, so it gets the
     * tinted download vector; a mapped name whose app is absent falls through to the resource
     * table and, having no entry there, returns null.
     */
    public Drawable getIcon(String folderName) {
        initMaps();
        Drawable drawable = null;
        String packageName = packageNames.get(folderName);
        if (!TextUtils.isEmpty(packageName)) {
            drawable = loadAppIcon(packageName);
        }
        if (drawable != null) {
            return drawable;
        }
        Integer resId = iconResIds.get(folderName);
        if (context != null && resId != null && resId != 2147483646) {
            Drawable result = AppCompatResources.getDrawable(context, resId);

            if (result != null) {
                // Tinting with the accent colour makes bundled icons follow the current theme; app
                // icons are returned untinted.
                result = DrawableUtils.tint(result,
                        ColorStateList.valueOf(ThemeAttrs.getAccentColor(context)));
                return result;
            }
        }
        return null;
    }
}
