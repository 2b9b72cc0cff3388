package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Looks for the signs of a rooted device: an su binary in the usual system paths, or a build
 * signed with test keys. init() records the answer once in rooted; isRooted() checks again on
 * every call.
 */
public class Bootstrapper {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"
    };

    public final Context context;
    /**
     * Set only by init(), so it stays false until then, even on a rooted device.
     */
    public boolean rooted;

    public Bootstrapper(Context context) {
        this.context = context;
    }

    public void init() {
        this.rooted = isRooted();
    }

    public boolean isRooted() {
        // test-keys in the build tags alone counts as rooted, without looking for su.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;

        for (String path : SU_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
