/*
 * Stand-in for the tamper check ru.lazard.tamperingprotection.TamperingProtection, written for
 * this project because the library is on no registry reachable here. Only the members
 * ServiceManager.checkSecurity calls.
 *
 * What it does: m() checks the running app against the expected values given through the
 * setters: CRC32 of classes.dex inside the installed APK, installer package, package name, MD5
 * fingerprint of the signing certificates, and whether an emulator or a debuggable build is
 * accepted. Every check that cannot read its value (no APK, no installer, no signatures) fails,
 * and so does every expected value that was never set.
 * What it does not do: no native or server-side checks.
 */
package ru.lazard.tamperingprotection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TamperingProtection {

    private static final String TAG = "TamperingProtection";

    public final Context context;
    public Long dexCrc;
    public String store;
    public String packageName;
    public String certificateFingerprint;
    public boolean emulatorAccepted;
    public boolean debugAccepted;

    public TamperingProtection(Context context) {
        this.context = context;
    }

    /** Expected CRC32 of classes.dex. */
    public void i(long dexCrc) {
        this.dexCrc = dexCrc;
    }

    /** Expected installer package (the store). */
    public void l(String store) {
        this.store = store;
    }

    /** Expected package name. */
    public void j(String packageName) {
        this.packageName = packageName;
    }

    /** Expected MD5 fingerprint of the signing certificate, colon-separated hex. */
    public void k(String certificateFingerprint) {
        this.certificateFingerprint = certificateFingerprint;
    }

    /** Whether running on an emulator is accepted. */
    public void h(boolean emulatorAccepted) {
        this.emulatorAccepted = emulatorAccepted;
    }

    /** Whether a debuggable build is accepted. */
    public void g(boolean debugAccepted) {
        this.debugAccepted = debugAccepted;
    }

    /** True only when every check holds. All checks run so each failure is logged. */
    public boolean m() {
        boolean valid = check("dex CRC", checkDexCrc());
        valid &= check("store", checkStore());
        valid &= check("package name", packageName != null && packageName.equals(context.getPackageName()));
        valid &= check("signature", checkSignature());
        valid &= check("emulator", emulatorAccepted || !EmulatorDetectUtil.a(context));
        valid &= check("debug", debugAccepted
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0);
        return valid;
    }

    private static boolean check(String name, boolean passed) {
        if (!passed) Log.w(TAG, "Check failed: " + name);
        return passed;
    }

    /** CRC32 computed over the bytes of classes.dex as read from the APK. */
    private boolean checkDexCrc() {
        if (dexCrc == null) return false;
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            ZipEntry dex = apk.getEntry("classes.dex");
            if (dex == null) return false;
            CRC32 crc = new CRC32();
            byte[] buffer = new byte[8192];
            try (InputStream in = apk.getInputStream(dex)) {
                for (int n; (n = in.read(buffer)) != -1; ) crc.update(buffer, 0, n);
            }
            return crc.getValue() == dexCrc;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkStore() {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return store != null && store.equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    /** 16 bytes in the expected fingerprint, so MD5. Every signing certificate must match. */
    private boolean checkSignature() {
        if (certificateFingerprint == null) return false;
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return false;
            for (Signature signature : signatures) {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    if (hex.length() > 0) hex.append(':');
                    hex.append(String.format("%02X", b & 0xff));
                }
                if (!certificateFingerprint.equalsIgnoreCase(hex.toString())) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
