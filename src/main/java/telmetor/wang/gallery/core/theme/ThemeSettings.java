package telmetor.wang.gallery.core.theme;

import android.content.Context;

import telmetor.lib.common.utils.PreferenceUtils;

/**
 * The stored theme mode: 0 light, 1 dark.
 */
public class ThemeSettings {
    public static int getThemeMode(Context context) {
        return (int) PreferenceUtils.get(context, "sp_theme_mode", 0);
    }

    public static void setThemeMode(Context context, int mode) {
        PreferenceUtils.put(context, "sp_theme_mode", mode);
    }
}
