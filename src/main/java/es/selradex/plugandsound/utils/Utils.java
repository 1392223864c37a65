/*
 * Static shortcuts to the application's resources and context held in App, plus helpers for
 * external storage that branch on the platform API level. Resource and toast calls need
 * App.RESOURCES and App.CONTEXT to be set before first use.
 */
package es.selradex.plugandsound.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import es.selradex.plugandsound.App;

import java.io.File;

public class Utils {

    public static String getResourceString(int id) {
        return App.RESOURCES.getString(id);
    }

    public static boolean getResourceBoolean(int id) {
        return App.RESOURCES.getBoolean(id);
    }

    public static int getResourceInteger(int id) {
        return App.RESOURCES.getInteger(id);
    }

    public static int getColor(int id) {
        return App.RESOURCES.getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return App.RESOURCES.getDrawable(id);
    }

    /**
     * Uses the application context, so the toast does not depend on any activity being alive.
     */
    public static void toast(String txt) {
        Toast.makeText(App.CONTEXT, txt, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int id) {
        Toast.makeText(App.CONTEXT, id, Toast.LENGTH_SHORT).show();
    }

    public static boolean isExternalStorageRemovable() {
        // Below Gingerbread the platform cannot be asked, so storage is assumed removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    public static File getExternalCacheDir(Context context) {
        // From Froyo on the platform supplies the directory; earlier the path is built by hand
        // with the same layout.
        if (hasExternalCacheDir()) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        // For package "a.b" this gives "<external root>/Android/data/a.b/cache/"; the directory is
        // not created here.
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean intToBool(int integer) {
        // Only exactly 1 maps to true; 0, 2 and -1 all give false.
        return (integer == 1);
    }
}
