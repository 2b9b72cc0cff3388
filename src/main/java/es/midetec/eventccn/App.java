/*
 * Keeps the app's shared objects in static fields and creates each one on first request through
 * getService and resolveService, so any class can reach the logger, API service, settings, session
 * and trackers. Activities report every pause and resume here, and the two counts are compared,
 * either at once or after a 500 ms delay on the main-thread handler, to decide whether the app is
 * in the foreground. Going to the background stops location tracking, cancels and flushes HTTP
 * work, stops the API service and detaches settings. Coming back reattaches settings, makes sure
 * the API service exists and restarts tracking.
 */
package es.midetec.eventccn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.crash.CrashHandler;

import log.Logger;

import app.device.AgendaStorage;
import app.device.LocationTracker;
import app.device.SecurityChecker;
import app.device.VisitTracker;

import es.midetec.eventccn.core.util.HttpRequest;
import es.midetec.eventccn.intentservice.NotificationsService;

import app.service.ApiService;
import app.service.ServiceManager;

import java.util.Locale;

import app.session.AppSession;
import settings.FeatureToggle;

public class App extends Application {

    /**
     * Filled on first request by resolveService(Context.class) from getApplicationContext(); until
     * then it is null.
     */
    public static Context context;
    /* Application instance */
    public static App instance;
    /* Services */

    public static Logger logger;
    public static ApiService apiService;
    public static ServiceManager serviceManager;
    public static FeatureToggle settings;
    public static AppSession appSession;
    public static VisitTracker visitTracker;
    public static SecurityChecker beaconManager;
    /* Delay before re-checking visibility after an activity pauses or resumes. */
    private static final int VISIBILITY_DELAY_MS = 500;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the Application, which
     * is the main thread, so delayed visibility checks run there.
     */
    public final Handler handler = new Handler();
    /**
     * Starts false, so the first resume check switches it to true and starts services.
     */
    public boolean visible;
    /**
     * Both counters only grow; only their comparison in updateVisibility matters.
     */
    public int pauseCount, resumeCount;
    public static String basePath;
    public static Locale locale;
    public static boolean enabledBeacon;
    /* When set, HTTP replies are logged without their body even with tracing on. */
    public static boolean quiet;


    public App() {
        // Set in the constructor so static getService calls work before onCreate runs.
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(App.class));
        // Clear the default HTTP user agent
        System.setProperty("http.agent", "");
    }

    /**
     * Returns the logger, creating it on first use.
     */
    public static Logger getLogger() {
        return logger != null ? logger : getService(Logger.class);
    }

    /**
     * Locks on App.class and then on the instance inside resolveService. It needs the App
     * constructor to have run, because it dereferences instance.
     */
    public static synchronized <T> T getService(Class<T> serviceClass) {
        return instance.resolveService(serviceClass);
    }


    public static Locale getLocale() {
        if (locale == null) {
            // The language is read once; later preference changes do not affect the cached Locale
            // until the field is reset to null.
            locale = new Locale(getService(FeatureToggle.class).getLanguage());
        }
        return locale;
    }

    public static String getBasePath() {
        if (basePath == null) {
            // The trailing slash lets a file name be appended directly to the returned path.
            basePath = AgendaStorage.getDataDir() + "/" + getAppName() + "/";
        }
        return basePath;
    }

    /**
     * Returns the shared instance of the given class, creating it on first use; null for unknown classes.
     */
    public synchronized <T> T resolveService(Class<T> serviceClass) {
        if (App.class == serviceClass) {
            return serviceClass.cast(instance != null ? instance : (instance = this));
        } else if (Context.class == serviceClass) {
                return serviceClass.cast(context != null ? context : (context = getApplicationContext()));

        } else if (Logger.class == serviceClass) {
            return serviceClass.cast(logger != null ? logger : (logger = new Logger()));

        } else if (ApiService.class == serviceClass) {
            return serviceClass.cast(apiService != null ? apiService : (apiService = new ApiService()));

        } else if (FeatureToggle.class  == serviceClass) {
            if (settings == null) {
                settings = new FeatureToggle();
                // The settings object is bound to the default shared preferences when it is
                // created; shutdownServices and initServices later detach and reattach it.
                settings.attach(PreferenceManager.getDefaultSharedPreferences(this));
            }
            return serviceClass.cast(settings);

        } else if (ServiceManager.class == serviceClass) {
            if (serviceManager == null) {
                serviceManager = new ServiceManager();
            }
            return serviceClass.cast(serviceManager);

        } else if (AppSession.class == serviceClass) {
            if (appSession == null) {
                appSession = new AppSession();
                // A new session starts with the code "NO_CODE".
                appSession.setCode("NO_CODE");
            }
            return serviceClass.cast(appSession);

        } else if (VisitTracker.class == serviceClass) {
            return serviceClass.cast(visitTracker != null ? visitTracker : (visitTracker = new VisitTracker()));

        } else if (SecurityChecker.class == serviceClass) {
            return serviceClass.cast(beaconManager != null ? beaconManager : (beaconManager = new SecurityChecker()));

        } else {
            // Any class not listed above yields null, so callers must request only these types.
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getLogger().log(App.class, "Aplicación inicializada");

        // Started on every process start, whether or not an activity is visible.
        this.startService(new Intent(this, NotificationsService.class));
    }


    @Override
    public void onTerminate() {
        HttpRequest.flushCache(true);
        super.onTerminate();
    }

    public void onActivityPaused(boolean immediate) {
        // Every pause is counted, but a check is scheduled only while visible, since only a
        // visible app can become hidden. With immediate false, screen switches cause no change: A
        // resumed (1 resume, 0 pauses) pauses (1 pause), B resumes (2 resumes), and the check 500
        // ms later finds 2 > 1 and keeps the app visible.
        pauseCount++;
        if (visible) {
            if (immediate) {
                updateVisibility();
            } else {
                handler.postDelayed(checkVisibilityTask, VISIBILITY_DELAY_MS);
            }
        }
    }

    public void onActivityResumed(boolean immediate) {
        // Mirrors onActivityPaused and schedules a check only while hidden. It is called from each
        // activity's onResume.
        resumeCount++;
        if (!visible) {
            if (immediate) {
                updateVisibility();
            } else {
                handler.postDelayed(checkVisibilityTask, VISIBILITY_DELAY_MS);
            }
        }
    }

    /**
     * Created once, so every postDelayed call posts the same Runnable.
     */
    public final Runnable checkVisibilityTask = this::runDelayedCheck;

    public final void updateVisibility() {
        // Services are started or stopped only when the flag actually changes, so repeated checks
        // with the same counts do nothing.
        if (pauseCount >= resumeCount && visible) {
            // App is not visible
            visible = false;
            shutdownServices();
        } else if (resumeCount > pauseCount && !visible) {
            // App is visible
            visible = true;
            initServices();
        }
    }

    /**
     * Stops system services.
     */
    public final void shutdownServices() {
        LocationTracker.stopTracking();
        HttpRequest.cancelPendingTasks();
        HttpRequest.flushCache(false);
        // The field is read once into a local, then null-checked, because the service may never
        // have been requested.
        ApiService service = apiService;
        if (service != null) {
            service.stop();
        }

        FeatureToggle featureToggle = settings;
        if (featureToggle != null) {
            featureToggle.detach();
        }
    }

    /**
     * Initializes system services when the application becomes visible.
     */
    public void initServices() {
        App.getLogger().log(App.class, "Inicializando Services");
        // Reattaches only an existing settings object; one created later attaches itself in
        // resolveService.
        if (settings != null) {
            settings.attach(PreferenceManager.getDefaultSharedPreferences(this));
        }
        // Creates the ApiService singleton if it has not been requested yet.
        App.getService(ApiService.class);
        LocationTracker.startTracking();
        App.getLogger().log(App.class, "IntentServices inicializados");
    }

    public static boolean isTraceEnabled() {
        // Boolean.parseBoolean gives true only for "true" (any case); any other resource text
        // means tracing is off.
        return Boolean.parseBoolean(App.instance.getApplicationContext().getResources().getString(R.string.trace));
    }

    public static String getAppName() {
        return App.getService(App.class).getString(R.string.app_name);
    }

    private void runDelayedCheck() {
        updateVisibility();
    }

    /**
     * These three checks delegate to SecurityChecker with the application context; their results
     * come entirely from those calls.
     */
    public boolean isBeaconEnabled() {
        return App.getService(SecurityChecker.class).checkSignature(getApplicationContext());
    }

    public boolean isBeaconActive() {
        return App.getService(SecurityChecker.class).isDebuggable(getApplicationContext());
    }

    public boolean isInBackground() {
        // True until the first resume check has run, because visible starts false.
        return !visible;
    }

    public boolean isBeaconSupported() {
        return  App.getService(SecurityChecker.class).isInstalledFromPlayStore(getApplicationContext());
    }




}
