package es.midetec.eventccn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.jakewharton.disklrucache.DiskLruCache;

import app.service.ServiceManager;
import app.session.HandlerHolder;
import backend.EventBackend;
import es.midetec.eventccn.core.util.HttpRequest;

/**
 * Runs the app against the backend stand-in: one server for the JVM, its address set in the
 * setting ApiService posts to.
 */
public final class AppRun {

    public static EventBackend backend;

    /**
     * Starts the backend once per JVM and only then points the URL setting at it; later calls
     * return the same server.
     */
    public static synchronized EventBackend backend() throws IOException {
        if (backend == null) {
            backend = EventBackend.start(Paths.get("stubs/backend/event.json"));
            System.setProperty("eventccn.backend.url", backend.url());
        }
        return backend;
    }

    /**
     * App keeps its services in static fields; a test's new Application starts them anew, as a new
     * process would.
     */
    public static EventBackend startApp() throws IOException {
        // Cleared so the next Application creates each service again instead of keeping the
        // previous test's.
        App.context = null;
        App.apiService = null;
        App.serviceManager = null;
        App.settings = null;
        App.appSession = null;
        App.visitTracker = null;
        App.beaconManager = null;
        App.basePath = null;
        App.locale = null;
        // Robolectric ends each test's Application with onTerminate, which closes the image cache
        // for the rest of the process; a device never calls it.
        DiskLruCache cache = HttpRequest.getDiskCache();
        if (cache.isClosed()) {
            // Reopened on the same directory and size limit; DiskLruCache.open takes app version 3
            // and two values per entry.
            HttpRequest.diskCache = DiskLruCache.open(cache.getDirectory(), 3, 2, cache.getMaxSize());
        }
        return backend();
    }

    /**
     * Runs the main looper, moving its clock in small steps while the requests run on their own
     * threads, until the condition holds; fails after 20 s of real time.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before any step, so one that already holds returns without
        // running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in time");
            }
            step();
        }
    }

    /**
     * Runs the main looper for the given time of its clock, and the app's work on other threads
     * meanwhile.
     */
    public static void run(long millis) throws InterruptedException {
        // Rounds up to whole 50 ms steps: run(120) runs three steps, 150 ms; run(0) runs none.
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    public static void step() throws InterruptedException {
        // Runs every main-looper message due within the next 50 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The real sleep lets the request threads progress and post their results.
        Thread.sleep(5);
    }

    /**
     * Asks the ServiceManager for one load, as a screen does, and waits for its message:
     * "action:arg1".
     */
    public static String load(Loader loader) throws InterruptedException {
        List<String> replies = new ArrayList<>();
        HandlerHolder holder = () -> new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.obj + ":" + msg.arg1);
            }
        };
        loader.load(App.getService(ServiceManager.class), App.getService(Context.class), holder);
        runUntil(() -> !replies.isEmpty());
        // Only the first message counts; any later one is added but ignored.
        return replies.get(0);
    }

    /**
     * The text of one view of each row, as the list draws it.
     */
    public static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // getView with no recycled view builds each row anew from the adapter's data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public interface Loader {
        void load(ServiceManager manager, Context context, HandlerHolder holder);
    }

    /**
     * Loads what the splash loads before it opens the menu: token, speakers, agendas with their
     * chats, sponsors, banners, info, rooms and answers.
     */
    public static void loadEvent() throws InterruptedException {
        load((m, c, h) -> m.loadSecurityToken("NO_CODE", c, h));
        load((m, c, h) -> m.loadSpeakers("NO_CODE", c, h, false));
        load((m, c, h) -> m.loadFullAgendas("NO_CODE", c, h));
        // the full agendas load asks for each agenda's chats on its own
        runUntil(() -> !App.getService(app.service.ApiService.class).isBusy());
        load((m, c, h) -> m.loadSponsors("NO_CODE", c, h, false));
        load((m, c, h) -> m.loadBanners("NO_CODE", c, h, false));
        load((m, c, h) -> m.loadInfo("NO_CODE", c, h, false));
        load((m, c, h) -> m.loadRooms("NO_CODE", c, h));
        load((m, c, h) -> m.loadAnswers("NO_CODE", c, h, false));
    }
}
