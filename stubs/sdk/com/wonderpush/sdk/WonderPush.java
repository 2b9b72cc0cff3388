/*
 * Stand-in for the WonderPush push-notification SDK (com.wonderpush.sdk.WonderPush), written for
 * this project because the SDK is on no registry reachable here. Only the members the app calls.
 *
 * What it does: before it acts on subscribeToNotifications, it runs, once per process, the
 * WonderPushInitializer class that the application's manifest names in the <application>
 * meta-data entry INITIALIZER_META_DATA, with the application context, as the SDK does. It keeps
 * the user id, the client credentials and the subscription state in the public static fields
 * below.
 * What it does not do: it talks to no server, registers no push token and shows no notification.
 */
package com.wonderpush.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class WonderPush {

    /** Name of the <meta-data> entry of <application> whose value is the initializer class. */
    public static final String INITIALIZER_META_DATA = "com.wonderpush.sdk.initializerClass";

    private static final String TAG = "WonderPush";

    public static String userId;
    public static String clientId;
    public static String clientSecret;
    public static boolean subscribedToNotifications;
    /** Set as soon as the initializer has been looked up, so it runs at most once. */
    public static boolean initializerCalled;

    private WonderPush() {
    }

    public static synchronized void setUserId(String userId) {
        WonderPush.userId = userId;
    }

    public static synchronized void initialize(Context context, String clientId, String clientSecret) {
        WonderPush.clientId = clientId;
        WonderPush.clientSecret = clientSecret;
    }

    /**
     * Records the subscription once the SDK has been initialized. Without credentials (no
     * initializer named in the manifest, or one that did not call initialize) the call is
     * logged and ignored. The flag asks the SDK to fall back to the system settings screen when
     * notifications are blocked; there is no permission prompt here, so it has no effect.
     */
    public static synchronized void subscribeToNotifications(boolean fallbackToSettings) {
        callInitializerOnce();
        if (clientId == null || clientSecret == null) {
            Log.e(TAG, "subscribeToNotifications ignored: the SDK is not initialized");
            return;
        }
        subscribedToNotifications = true;
    }

    /**
     * subscribeToNotifications gets no Context, so the application context comes from
     * android.app.ActivityThread.currentApplication(): a hidden framework method (hence the
     * reflection) that returns the Application of the running process; it works on devices and
     * under Robolectric, which sets up the ActivityThread for each test.
     */
    private static void callInitializerOnce() {
        if (initializerCalled) return;
        // Set first: the initializer calls back into this class.
        initializerCalled = true;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (context == null) {
                Log.e(TAG, "No application context to initialize with");
                return;
            }
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(INITIALIZER_META_DATA);
            if (className == null) {
                Log.e(TAG, "No " + INITIALIZER_META_DATA + " meta-data in the manifest");
                return;
            }
            WonderPushInitializer initializer = (WonderPushInitializer) Class.forName(className)
                    .getDeclaredConstructor().newInstance();
            initializer.initialize(context.getApplicationContext());
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | ClassCastException e) {
            Log.e(TAG, "Could not run the initializer", e);
        }
    }
}
