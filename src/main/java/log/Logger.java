package log;

import android.util.Log;

/**
 * Writes the app's messages to android.util.Log, tagged with the simple name of the class or
 * object that logs.
 */
public class Logger {

    public void log(Object tag, String text) {
        Log.i(tagOf(tag), text);
    }

    public void debug(Class<?> tag, String text) {
        Log.d(tagOf(tag), text);
    }

    public void error(String tag, String text) {
        Log.e(tag, text);
    }

    public static String tagOf(Object tag) {
        // A Class tag names itself, and any other object names its runtime class. A null tag
        // throws here.
        Class<?> type = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        return type.getSimpleName();
    }
}
