package es.midetec.eventccn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.EventBackend;

/**
 * Runs the app against the backend stand-in: one server for the JVM, its address set in the
 * setting ApiService posts to.
 */
public final class AppRun {

    public static EventBackend backend;

    public static synchronized EventBackend backend() throws IOException {
        if (backend == null) {
            backend = EventBackend.start(Paths.get("stubs/backend/event.json"));
            System.setProperty("eventccn.backend.url", backend.url());
        }
        return backend;
    }

    /**
     * Runs the main looper, moving its clock in small steps while the requests run on their own
     * threads, until the condition holds; fails after 20 s of real time.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
