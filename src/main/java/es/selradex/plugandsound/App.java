/*
 * Holds build flags and the static context, resources and asset manager that other classes read,
 * such as App.RESOURCES in the legal text screen. setContext fills all three together from a
 * context, and the receiver calls it on each broadcast.
 */
package es.selradex.plugandsound;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import es.selradex.plugandsound.utils.Logger;

public class App {
    public static final boolean LOG_DEBUG = true;
    public static final boolean IS_PRO = false;
    public static final boolean DEV_MODE = true;
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    public static final long SPLASH_SCREEN_DELAY = 1000;

    public static Context CONTEXT;
    public static Resources RESOURCES;
    public static AssetManager ASSETS;

    public static void setContext(Context context) {
        Logger.w("********** setContext: " + App.CONTEXT + " **********************");
        // A null context keeps the previous values, so the three fields always come from the same
        // context.
        if (context != null) {
            App.CONTEXT = context;
            App.RESOURCES = App.CONTEXT.getResources();
            App.ASSETS = App.RESOURCES.getAssets();
        }
    }

    public static void share(Context context) {
    }
}
