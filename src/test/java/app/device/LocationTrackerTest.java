/*
 * Checks LocationTracker. It asks both the gps and network providers for updates once the app has
 * been shown for ten seconds with tracking on in the settings, and it stops them when tracking is
 * turned off. It also ranks fixes with isBetterLocation. The main looper's clock is moved by hand,
 * so delays run without waiting, and ShadowLocationManager records the requests made.
 */
package app.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import settings.FeatureToggle;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    private App app;
    private SharedPreferences preferences;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        app = (App) RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes the value synchronously, so tracking is on before the test calls into the
        // tracker.
        preferences.edit().putBoolean(FeatureToggle.KEY_TRACKING, true).commit();
        locations = shadowOf(LocationTracker.getLocationManager());
    }

    @After
    public void tearDown() {
        // tracking is process-wide, as on a device
        LocationTracker.stopTracking();
    }

    private static void idle(long millis) {
        // idleFor runs every task posted to the main looper that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean updating() {
        // Both providers must have a request; a request to one alone counts as not updating.
        return !locations.getLocationRequests("gps").isEmpty() && !locations.getLocationRequests("network").isEmpty();
    }

    @Test
    public void trackingOnAsksForUpdatesTenSecondsAfterTheAppShowsAndOffStopsThem() {
        app.onActivityResumed(true);
        assertTrue(LocationTracker.tracking);
        // tracking turns true at once but the request waits: after 9900 ms there is none, and 200
        // ms more, 10100 ms in all, gives both.
        idle(9900);
        assertFalse(updating());
        idle(200);
        assertTrue(updating());

        preferences.edit().putBoolean(FeatureToggle.KEY_TRACKING, false).commit();
        // Only the call to update makes the tracker act on the changed preference.
        LocationTracker.update();

        // Turning off both clears tracking and removes the requests of both providers.
        assertFalse(LocationTracker.tracking);
        assertTrue(locations.getLocationRequests("gps").isEmpty());
        assertTrue(locations.getLocationRequests("network").isEmpty());
    }

    @Test
    public void trackingTurnedOffWithinTheTenSecondsAsksForNoUpdates() {
        app.onActivityResumed(true);
        idle(5000);
        preferences.edit().putBoolean(FeatureToggle.KEY_TRACKING, false).commit();
        LocationTracker.update();

        // The start was due at 10000 ms, so it has passed after 5000 ms plus 5100 ms, yet it asks
        // for nothing.
        idle(5100);

        assertTrue(locations.getLocationRequests("gps").isEmpty());
        assertTrue(locations.getLocationRequests("network").isEmpty());
    }

    @Test
    public void trackingStartedWhileInTheBackgroundAsksForNoUpdates() {
        // update runs without onActivityResumed: tracking is set, but no request follows even
        // after 10100 ms.
        LocationTracker.update();
        assertTrue(LocationTracker.tracking);

        idle(10100);

        assertTrue(locations.getLocationRequests("gps").isEmpty());
        assertTrue(locations.getLocationRequests("network").isEmpty());
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void aFixIsBetterByTimeBeyondTwoMinutesAndOtherwiseByAccuracy() {
        long now = 10_000_000L;
        // best is a gps fix at now with 50 m accuracy; each case lies 121 s or 60 s from it, on
        // either side of the two-minute bound.
        Location best = fix("gps", now, 50);

        // Any fix beats having none.
        assertTrue(LocationTracker.isBetterLocation(best, null));
        // beyond two minutes time decides, whatever the accuracy
        assertTrue(LocationTracker.isBetterLocation(fix("network", now + 121_000, 900), best));
        assertFalse(LocationTracker.isBetterLocation(fix("gps", now - 121_000, 5), best));
        // within them a more accurate fix wins even if older, a newer one as accurate wins too
        assertTrue(LocationTracker.isBetterLocation(fix("network", now - 60_000, 20), best));
        assertTrue(LocationTracker.isBetterLocation(fix("network", now + 60_000, 50), best));
        assertFalse(LocationTracker.isBetterLocation(fix("gps", now - 60_000, 50), best));
        // a newer, less accurate fix wins only from the same provider and within 200 m
        assertTrue(LocationTracker.isBetterLocation(fix("gps", now + 60_000, 200), best));
        assertFalse(LocationTracker.isBetterLocation(fix("network", now + 60_000, 200), best));
        assertFalse(LocationTracker.isBetterLocation(fix("gps", now + 60_000, 300), best));
    }
}
