/*
 * Runs the splash screen against the backend that AppRun starts and checks which launch error it
 * ends on, the toast it shows and whether ServiceManager holds a token. Each test changes one
 * input before the splash is built: nothing, an unreachable backend URL in the
 * eventccn.backend.url system property, no active network, or test-keys in the build tags.
 * runSplash waits for the end of the load, so every test reads the final state rather than a step
 * on the way.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import app.service.ServiceManager;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
    }

    private SplashActivity runSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // loadEnded, progress at 360 and a posted toast must all hold at once. Only then do
        // loadError, the toast text and the started activities show where the launch stopped.
        AppRun.runUntil(() -> splash.loadEnded && splash.progress == 360 && ShadowToast.getLatestToast() != null);
        return splash;
    }

    private static String text(int id) {
        // Resolves a string resource from the test application, so the asserts compare against the
        // app's own texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void loadsTheTokenThenStopsOnTheSignatureCheck() throws Exception {
        SplashActivity splash = runSplash();

        // The token is present even though the launch stops on the signature check, so the token
        // request comes before that check or does not depend on it.
        assertNotNull(App.getService(ServiceManager.class).getToken());
        assertEquals(SplashActivity.ErroresLanzamiento.WRONG_SIGNATURE, splash.loadError);
        assertEquals(text(R.string.app_no_original), ShadowToast.getTextOfLatestToast());
        // A stop on WRONG_SIGNATURE must start no further activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aFailedRequestEndsOnTheDataLoadMessage() throws Exception {
        String backend = System.getProperty("eventccn.backend.url");
        // The backend URL is pointed at an address the test expects to fail. The finally block
        // puts the old value back, so later tests reach AppRun's backend again.
        System.setProperty("eventccn.backend.url", "http://127.0.0.1:9/v1");
        try {
            SplashActivity splash = runSplash();

            // A failed request leaves no token stored.
            assertNull(App.getService(ServiceManager.class).getToken());
            assertEquals(SplashActivity.ErroresLanzamiento.ERROR_CARGA_DATOS, splash.loadError);
            assertEquals(text(R.string.load_error_cargamuseos), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("eventccn.backend.url", backend);
        }
    }

    @Test
    public void withoutNetworkItEndsOnTheConnectionMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device look offline to the splash.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = runSplash();

        assertEquals(SplashActivity.ErroresLanzamiento.SIN_CONEXION, splash.loadError);
        assertEquals(text(R.string.load_error_conexion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onARootedDeviceItEndsOnTheRootedMessage() throws Exception {
        // Adding test-keys to the build tags is what makes the splash treat the device as rooted.
        ShadowBuild.setTags("release-keys,test-keys");

        SplashActivity splash = runSplash();

        assertEquals(SplashActivity.ErroresLanzamiento.ROOTED, splash.loadError);
        assertEquals(text(R.string.load_error_rooted), ShadowToast.getTextOfLatestToast());
        // The token stays null, so a rooted device ends the launch without a token being kept.
        assertNull(App.getService(ServiceManager.class).getToken());
    }
}
