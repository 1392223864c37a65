/*
 * Static logging helpers over android.util.Log that tag each message with the simple class name of
 * the caller, found by walking the current stack trace. The format variants build the message with
 * String.format and report a bad format or null argument as an error entry instead of throwing.
 * The debug flag and the black and white lists decide which entries are written. Debug entries are
 * checked against both; formatted info and warning entries only against the flag; error entries
 * are always written.
 */
package es.selradex.plugandsound.utils;

import android.util.Log;

import java.util.IllegalFormatException;

public class Logger {

    /**
     * While this stays empty, the black list decides; once it has any entry, only tags listed here
     * pass the debug filter.
     */
    private static final String[] whiteList = {
    };
    /**
     * Tags matched exactly against the simple class name from getTag, so "ThemeManager" must equal
     * the last segment of the caller's class name.
     */
    private static final String[] blackList = {
            "BoundedLinearLayout",
            "KVO",
            "ThemeManager",
            "Z41Button"
    };
    /**
     * Gates every debug call and the formatted info and warning calls; plain info, warning and
     * error calls ignore it.
     */
    private static boolean DEBUG = true;

    public static void setLogDEBUG(boolean logDEBUG) {
        DEBUG = logDEBUG;
    }

    public static void d(String msg) {
        // getTag runs twice here, once for the filter and once for the tag, so each debug line
        // walks the stack twice.
        if (DEBUG && !isOnBlackListAndNotInWhiteList(getTag())) {
            Log.d(getTag() + " - DEB", msg);
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            try {
                d(String.format(format, args));
            } catch (IllegalFormatException e) {
                // Passing the caught exception second selects the Throwable overload, so the stack
                // trace is logged and the bad format fills the %s.
                e("IllegalFormatException into debug format trace: '%s'", e, format);
            } catch (NullPointerException e) {
                e("NullPointerException into debug format trace: ", e);
            }
        }
    }

    public static void i(String msg) {
        Log.i(getTag() + " - INF", msg);
    }

    public static void i(String format, Object... args) {
        if (DEBUG) {
            try {
                i(String.format(format, args));
            } catch (IllegalFormatException e) {
                e("IllegalFormatException into info format trace: '%s'", e, format);
            } catch (NullPointerException e) {
                e("NullPointerException into info format trace: ", e);
            }
        }
    }

    /**
     * Written even when DEBUG is false, unlike the formatted variant below.
     */
    public static void w(String msg) {
        Log.w(getTag() + " - WAR", msg);
    }

    public static void w(String format, Object... args) {
        if (DEBUG) {
            try {
                w(String.format(format, args));
            } catch (IllegalFormatException e) {
                e("IllegalFormatException into warning format trace: '%s'", e, format);
            } catch (NullPointerException e) {
                e("NullPointerException into warning format trace: ", e);
            }
        }
    }

    public static void e(String msg) {
        Log.e(getTag() + " - ERR", msg);
    }

    public static void e(String format, Object... args) {
        try {
            e(String.format(format, args));
        } catch (IllegalFormatException e) {
            e("IllegalFormatException into error format trace: '%s'", e, format);
        } catch (NullPointerException e) {
            e("NullPointerException into error format trace: ", e);
        }
    }

    public static void e(String msg, Throwable tr) {
        Log.e(getTag() + " - ERR", msg, tr);
    }

    public static void e(String format, Throwable tr, Object... args) {
        try {
            e(String.format(format, args), tr);
        } catch (IllegalFormatException e) {
            // The format is concatenated rather than passed as an argument, so reporting the
            // failure does not format again.
            e("IllegalFormatException into error format trace: '" + format + "'", e);
        } catch (NullPointerException e) {
            e("NullPointerException into error format trace: ", e);
        }
    }

    /**
     * Skips frames whose method is named d, e, w or i so the logging calls themselves are not
     * taken as the caller. For "com.zennio.z41.ui.ThemeManager" it returns "ThemeManager"; an
     * inner class keeps its "$" suffix.
     */
    private static String getTag() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getClassName().startsWith("com.zennio.z41") && !element.getClassName().endsWith("ZLog") && !element.getMethodName().equals("d") && !element.getMethodName().equals("e") && !element.getMethodName().equals("w") && !element.getMethodName().equals("i")) {
                String[] splitValues = element.getClassName().split("\\.");
                return splitValues[splitValues.length - 1];
            }
        }

        // Reached when no frame matches the prefix and filters, so every such line shares this
        // tag.
        return "UNKNOWN";
    }

    /**
     * Returns true when the debug entry should be suppressed. With an empty white list this is
     * plain black-list membership; otherwise any tag not in the white list is suppressed.
     */
    private static boolean isOnBlackListAndNotInWhiteList(String value) {
        if (whiteList.length == 0) {
            for (String item : blackList) {
                if (item.equals(value)) {
                    return true;
                }
            }
            return false;
        } else {
            for (String item : whiteList) {
                if (item.equals(value)) {
                    return false;
                }
            }
            return true;
        }
    }
}
