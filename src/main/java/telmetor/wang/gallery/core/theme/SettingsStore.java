package telmetor.wang.gallery.core.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import telmetor.lib.common.utils.PreferenceUtils;
import telmetor.wang.gallery.core.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The album order chosen by the user, saved as a JSON array of paths.
 */
public class SettingsStore {

    private static final String KEY_ALBUM_ORDER = "sp_album_order";

    /**
     * Empty when nothing is saved or there is no app context yet.
     */
    public static ArrayList<String> getAlbumOrder() {
        ArrayList<String> order = new ArrayList<>();
        Context context = AppSettings.getInstance().getAppContext();
        if (context == null) {
            return order;
        }
        String json = PreferenceUtils.getPreferences(context).getString(KEY_ALBUM_ORDER, "");
        if (TextUtils.isEmpty(json)) {
            return order;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                order.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.d("SettingsStore", "getAlbumOrder: " + e.getLocalizedMessage());
        }
        return order;
    }

    public static void setAlbumOrder(List<String> order) {
        Context context = AppSettings.getInstance().getAppContext();
        if (context == null || order == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String path : order) {
            array.put(path);
        }
        PreferenceUtils.getPreferences(context).edit()
                .putString(KEY_ALBUM_ORDER, array.toString())
                .apply();
    }
}
