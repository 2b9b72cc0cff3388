/*
 * Keeps one process-wide best location fix and notifies registered callbacks when it improves or
 * when tracking turns on or off. A feature toggle decides whether tracking runs, and update starts
 * or stops it to match. startTracking notifies callbacks, then after a delay registers one shared
 * LocationListener with the network and GPS providers and seeds the fix from last-known locations.
 * Every fix, from the listener or from those last-known reads, passes through isBetterLocation
 * before it replaces lastLocation. All state is static and shared by every caller.
 */
package app.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import es.midetec.eventccn.App;
import es.midetec.eventccn.core.util.HttpRequest;
import settings.FeatureToggle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocationTracker {

    public final static LocationListener listener;
    public static final LocationManager locationManager;
    public final static List<LocationTracker.Callback> listeners;
    /**
     * True from startTracking until stopTracking; both methods check it so repeated calls do
     * nothing.
     */
    public static boolean tracking;
    /**
     * Stays null until the first accepted fix, which makes isBetterLocation accept anything.
     */
    public static Location lastLocation;

    static {
        // Runs once on first use of the class, so App's Context service must already be registered
        // by then.
        locationManager = (LocationManager) App.getService(Context.class).getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                updateLocation(location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };
        listeners = new ArrayList<>();
        App.getLogger().log(HttpRequest.class, "Obtenido Location Manager");
    }

    /**
     * Fixes more than two minutes newer always win and those more than two minutes older always
     * lose; otherwise accuracy radius decides, where smaller is better. Example: a fix 30 s newer
     * with accuracy 50 against 20 gives accuracyDelta 30, so it wins only if both came from the
     * same provider. Equal time and equal accuracy return false.
     */
    public static boolean isBetterLocation(Location location, Location currentBest) {
        if (currentBest == null) {
            return true;
        } else {
            // 120000 ms = two minutes
            long timeDelta = location.getTime() - currentBest.getTime();
            boolean significantlyNewer = timeDelta > 120000L;
            boolean significantlyOlder = timeDelta < -120000L;
            boolean newer = timeDelta > 0L;
            boolean result;
            if (significantlyNewer) {
                result = true;
            } else if (significantlyOlder) {
                result = false;
            } else {
                // The cast truncates toward zero, so a fix 0.5 m worse counts as equally accurate.
                int accuracyDelta = (int) (location.getAccuracy() - currentBest.getAccuracy());
                boolean lessAccurate = accuracyDelta > 0;
                boolean moreAccurate = accuracyDelta < 0;
                boolean significantlyLessAccurate = accuracyDelta > 200;
                // Holds provider equality for now; it matters only in the final
                // newer-but-slightly-less-accurate branch.
                result = equalProviders(location.getProvider(), currentBest.getProvider());
                if (moreAccurate) {
                    result = true;
                } else if (newer && !lessAccurate || newer && !significantlyLessAccurate && result) {
                    result = true;
                } else {
                    result = false;
                }
            }

            return result;
        }
    }

    /**
     * Only acts when the toggle and the tracking flag disagree.
     */
    public static void update() {
        if (App.getService(FeatureToggle.class).isTrackingEnabled() && !tracking) {
            startTracking();
        } else if (!App.getService(FeatureToggle.class).isTrackingEnabled() && tracking) {
            stopTracking();
        }

    }

    public static void startTracking() {
        // Rechecks the toggle so direct calls also respect it, not just calls through update.
        if (App.getService(FeatureToggle.class).isTrackingEnabled() && !tracking) {
            tracking = true;
            if (listeners != null) {
                Iterator<LocationTracker.Callback> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    LocationTracker.Callback callback = iterator.next();
                    callback.onTrackingChanged(true);
                }
            }

            // A no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, normally the main thread.
            Handler handler = new Handler();
            // Listeners are told tracking is on right away, but updates are requested only 10 s
            // later, and only if tracking is still on and the app is then in the foreground.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tracking && !App.getService(App.class).isInBackground()) {
                        // Requests updates at most every 5 ms, with no minimum distance, from
                        // both providers.
                        getLocationManager().requestLocationUpdates("network", 5L, 0.0F, getListener());
                        getLocationManager().requestLocationUpdates("gps", 5L, 0.0F, getListener());
                        // Passing null makes updateLocation seed the fix from both providers'
                        // last-known locations.
                        updateLocation(null);
                    }

                }
            }, 10000L);
        }

    }

    public static void stopTracking() {
        if (tracking) {
            tracking = false;
            // One call unregisters the shared listener from both providers.
            locationManager.removeUpdates(listener);
            if (listeners != null) {
                Iterator<LocationTracker.Callback> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    LocationTracker.Callback callback = iterator.next();
                    callback.onTrackingChanged(false);
                }
            }
        }

    }


    /**
     * With null, GPS is checked first and network is then compared against the result, so network
     * replaces it only if better still. Callbacks fire once, even when both readings were taken.
     */
    public static void updateLocation(Location location) {
        boolean changed = false;
        if (location == null) {
            Location gpsLocation = locationManager.getLastKnownLocation("gps");
            boolean gpsBetter = gpsLocation != null && isBetterLocation(gpsLocation, lastLocation);
            if (gpsBetter) {
                changed = true;
                lastLocation = gpsLocation;
            }

            Location networkLocation = locationManager.getLastKnownLocation("network");
            boolean networkBetter = networkLocation != null && isBetterLocation(networkLocation, lastLocation);
            if (networkBetter) {
                changed = true;
                lastLocation = networkLocation;
            }
        } else if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            changed = true;
        }

        if (changed && listeners != null) {
            Iterator<LocationTracker.Callback> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                LocationTracker.Callback c = iterator.next();
                c.onLocationUpdated();
            }
        }

    }


    public static LocationListener getListener() {
        return listener;
    }

    public static LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Null-safe comparison; two null providers count as equal.
     */
    public static boolean equalProviders(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * onLocationUpdated carries no location, so implementers read lastLocation.
     */
    public interface Callback {

        void onLocationUpdated();

        void onTrackingChanged(boolean tracking);
    }
}
