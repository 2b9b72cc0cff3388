/*
 * Reports whether an active network is connected and available, and returns false when the app's
 * Context service is not registered.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.midetec.eventccn.App;

public final class NetworkUtil {

    synchronized public static boolean isNetworkAvailable() {
        if (App.getService(Context.class) == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) App.getService(Context.class).getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no default network, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnected() && info.isAvailable();
    }
}
