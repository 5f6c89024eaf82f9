/*
 * The application entry point. It hands the application context to AppSettings, then starts crash
 * reporting with the app id from resources.
 */
package telmetor.wang.gallery.core;

import android.support.multidex.MultiDexApplication;

import com.tencent.bugly.crashreport.CrashReport;

import telmetor.wang.gallery.R;

public class FFApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.getInstance().setAppContext(getApplicationContext());

        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bugly_app_id), false);
    }
}
