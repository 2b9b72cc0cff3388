/*
 * Robolectric tests for how the application object reacts when an activity resumes or pauses. The
 * checks cover when it becomes visible or hidden, when it creates its API service, which language
 * its settings report, what happens to requests that are still running when it goes to the
 * background, and which language it posts in request bodies. setUp starts the app and stores "en"
 * as the preferred language, so each test can tell that preference apart from
 * FeatureToggle.DEFAULT_LANGUAGE. The tests move the main looper's clock forward by set amounts so
 * that delayed work runs at known times.
 */
package es.midetec.eventccn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.ApiService;
import app.service.ServiceManager;
import settings.FeatureToggle;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The running application instance, taken from Robolectric after the app has started.
     */
    private App app;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        app = (App) RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so "en" is stored before any test resumes
        // the app.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(FeatureToggle.KEY_LANGUAGE, "en").commit();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every message due in that span; the
     * time adds up across calls.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsAndHidesHalfASecondAfterAResumeOrPauseUnlessImmediate() {
        FeatureToggle settings = App.getService(FeatureToggle.class);

        // Trace: after 400 ms the app is still hidden and has no API service, and after 600 ms it
        // has both, so the delayed switch falls between 400 and 600 ms. The pause below follows
        // the same timing, and once hidden the settings report the default language.
        app.onActivityResumed(false);
        idle(400);
        assertFalse(app.visible);
        assertNull(App.apiService);
        idle(200);
        assertTrue(app.visible);
        assertNotNull(App.apiService);

        app.onActivityPaused(false);
        idle(400);
        assertEquals("en", settings.getLanguage());
        idle(200);
        assertFalse(app.visible);
        assertEquals(FeatureToggle.DEFAULT_LANGUAGE, settings.getLanguage());

        // With true the change happens at once, without idling the looper.
        app.onActivityResumed(true);
        assertTrue(app.visible);
        assertEquals("en", settings.getLanguage());
    }

    @Test
    public void goingToTheBackgroundDropsTheRequestsUnderWay() throws Exception {
        app.onActivityResumed(true);
        List<String> replies = new ArrayList<>();
        // The handler comes from a lambda, and each message it gets carries the reply string in
        // obj.
        App.getService(ServiceManager.class).loadSecurityToken("NO_CODE", app, () -> new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add((String) msg.obj);
            }
        });
        ApiService api = App.getService(ApiService.class);
        // get(0) needs the token load to have queued a request task.
        ApiService.RequestTask task = api.tasks.get(0);

        // An immediate pause while that request is still under way.
        app.onActivityPaused(true);

        assertFalse(api.isBusy());
        // Waits for the task's thread to end, so any reply it could post would already be queued;
        // the list stays empty and no token is stored.
        AppRun.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(replies.isEmpty());
        assertNull(App.getService(ServiceManager.class).getToken());
    }

    @Test
    public void requestsPostTheLanguageOfThePreferencesOnlyWhileVisible() throws Exception {
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free loopback port. The handler records each body and
        // answers 500 with no content (-1), so the loads fail but their bodies are kept.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // The old value is restored in finally, so later tests see the same backend URL as before.
        String url = System.getProperty("eventccn.backend.url");
        System.setProperty("eventccn.backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
        try {
            app.onActivityResumed(true);
            AppRun.load((m, c, h) -> m.loadRooms("NO_CODE", c, h));
            app.onActivityPaused(true);
            AppRun.load((m, c, h) -> m.loadRooms("NO_CODE", c, h));
        } finally {
            System.setProperty("eventccn.backend.url", url);
            server.stop(0);
        }

        // A synchronized list, because the server thread adds to it. The body sent while visible
        // carries the preferred "en", and the one sent after the pause carries "es".
        assertEquals(List.of("idioma=en", "idioma=es"), bodies);
    }
}
