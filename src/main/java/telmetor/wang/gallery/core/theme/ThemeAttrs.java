package telmetor.wang.gallery.core.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.AppSettings;

/**
 * The style for the stored theme mode, and colours read from the theme in force.
 */
public class ThemeAttrs {

    public static int getThemeStyle() {
        Context context = AppSettings.getInstance().getAppContext();
        if (context != null && ThemeSettings.getThemeMode(context) == 1) {
            return R.style.AppTheme_Dark;
        }
        return R.style.AppTheme_Light;
    }

    public static int getToolbarIconColor(Context context) {
        return getColor(context, R.attr.toolbarIconColor);
    }

    public static int getAccentColor(Context context) {
        return getColor(context, R.attr.colorAccent);
    }

    public static int getContentBgColor(Context context) {
        return getColor(context, R.attr.contentBgColor);
    }

    public static int getAppBgColor(Context context) {
        return getColor(context, R.attr.appBgColor);
    }

    public static ColorStateList createColorStateList(int checked, int unchecked) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{checked, unchecked});
    }

    private static int getColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }
}
