package com.gartevio;

import android.app.Application;
import android.content.res.Resources;

/**
 * The application that the tests run the app in (robolectric.properties): the same app, but its setting
 * ping_url points the online check at this machine, so no run reaches past it.
 */
public class LocalApplication extends Application {

    /**
     * Port 9 on this machine; a test sets another address before running a check.
     */
    static String pingUrl = "http://127.0.0.1:9/";
    private Resources resources;

    @Override
    public Resources getResources() {
        // Built once and kept. Only getString for ping_url answers differently; every other call
        // goes to the real resources.
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.ping_url ? pingUrl : super.getString(id);
                }
            };
        }
        return resources;
    }
}
