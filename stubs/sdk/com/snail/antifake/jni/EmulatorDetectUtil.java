/*
 * Stand-in for the emulator detector com.snail.antifake.jni.EmulatorDetectUtil, written for this
 * project because the library is on no registry reachable here. Only the member the app calls.
 *
 * What it does: answers whether the device is an emulator from what it reports about itself in
 * android.os.Build (fingerprint, model, manufacturer, hardware, product, brand, device), looking
 * for the usual emulator markers. What it does not do: no native probing (CPU, qemu pipes,
 * sensors, telephony) like the original JNI library.
 */
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class EmulatorDetectUtil {

    private static final String[] MARKERS = {
            "generic", "goldfish", "ranchu", "sdk_gphone", "emulator",
            "android sdk built for", "genymotion", "vbox"
    };

    private EmulatorDetectUtil() {
    }

    /** True if any Build field carries an emulator marker (case-insensitive). */
    public static boolean a(Context context) {
        String[] fields = {
                Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.HARDWARE,
                Build.PRODUCT, Build.BRAND, Build.DEVICE
        };
        for (String field : fields) {
            if (field == null) continue;
            String value = field.toLowerCase(Locale.ROOT);
            for (String marker : MARKERS) {
                if (value.contains(marker)) return true;
            }
        }
        return false;
    }
}
