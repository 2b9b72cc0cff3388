/*
 * Builds and immediately shows an Android Toast with long, short or caller-chosen duration, which
 * needs a thread with a Looper, normally the main thread.
 */
package app.device;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
