/*
 * Checks that CrashHandler.reportThrowable writes a throwable's stack trace to a file under the
 * app's base path and then returns to the caller, on a freshly started app.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Before
    public void setUp() throws Exception {
        // startApp clears App's static services, so App.getBasePath() is worked out again for this
        // test's Application.
        AppRun.startApp();
    }

    @Test
    public void aReportedThrowableIsDumpedUnderTheBasePathAndTheThreadGoesOn() throws Exception {
        CrashHandler.reportThrowable(new IllegalStateException("Fallo de prueba"));

        // listFiles returns null when the CrashDumps folder was never created, so this fails with
        // a NullPointerException rather than an assertion.
        File[] dumps = new File(App.getBasePath() + "CrashDumps").listFiles();
        // Exactly one dump is expected, so the folder must hold nothing from earlier reports when
        // the test starts.
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].getName().endsWith(".stacktrace"));
        String dump = Files.readString(dumps[0].toPath());
        assertTrue(dump.startsWith("java.lang.IllegalStateException: Fallo de prueba"));
        // The trace names this test class, so it is the stack captured where the throwable was
        // created here.
        assertTrue(dump.contains("at app.crash.CrashHandlerTest."));
    }
}
