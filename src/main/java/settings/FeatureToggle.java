package settings;

import android.content.SharedPreferences;

/**
 * The user's settings, read from the preferences attached while the app is visible; the defaults
 * apply while detached.
 */
public class FeatureToggle {

    /* Language sent with every request */
    public static final String KEY_LANGUAGE = "idioma";
    /* Location tracking on or off */
    public static final String KEY_TRACKING = "localizacion";
    public static final String DEFAULT_LANGUAGE = "es";

    public SharedPreferences preferences;

    public void attach(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void detach() {
        this.preferences = null;
    }

    public String getLanguage() {
        // Read once into a local so a detach on another thread cannot null it between the check
        // and the call.
        SharedPreferences attached = preferences;
        return attached == null ? DEFAULT_LANGUAGE : attached.getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public boolean isTrackingEnabled() {
        SharedPreferences attached = preferences;
        // Off by default, both while detached and when the key was never written.
        return attached != null && attached.getBoolean(KEY_TRACKING, false);
    }
}
