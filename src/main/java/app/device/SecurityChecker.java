/*
 * Runs integrity checks on the running app. The constructor initializes a Bootstrapper and calls
 * an emulator detection routine. Separate methods compare signing certificate digests with a
 * configured value, read the debuggable flag and inspect the installer package. isDebuggable and
 * isInstalledFromPlayStore set their field to true whenever called, whatever they return.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.snail.antifake.jni.EmulatorDetectUtil;

import security.Bootstrapper;
import es.midetec.eventccn.App;
import es.midetec.eventccn.core.Configuration;

import java.security.MessageDigest;

public class SecurityChecker {

    public boolean signatureValid;
    public boolean debuggable;
    public boolean installedFromStore;
    public boolean emulatorChecked;
    public boolean initialized;

    public SecurityChecker() {
        Bootstrapper securityBoot = new Bootstrapper(App.getService(Context.class));

        securityBoot.init();

        this.emulatorChecked = true;
        EmulatorDetectUtil.a(App.getService(Context.class));

        this.initialized = true;
    }

    public boolean checkSignature(Context context) {
        try {
            for (Signature s : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                // Each certificate is hashed with "SHA" and Base64 flag 0 (DEFAULT), which ends
                // the string with a newline, so the configured value must match that exact text.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(s.toByteArray());
                String print = Base64.encodeToString(md.digest(), 0);

                if (Configuration.decodeMs().equals(print)) {
                    this.signatureValid = true;
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as the package not being found, is logged and the method falls
            // through to false.
            App.getLogger().log(SecurityChecker.this, "Exception attempting to gather signature: " + ex.getMessage() + ex.getStackTrace());
        }

        return false;
    }

    public boolean isDebuggable(Context context) {
        this.debuggable = true;
        // Returns true when the FLAG_DEBUGGABLE bit is clear.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public boolean isInstalledFromPlayStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        this.installedFromStore = true;
        // getInstallerPackageName returns null when the installer is unknown, which yields false;
        // the test is a prefix match.
        return installer != null && installer.startsWith("com.android.vending");
    }
}
