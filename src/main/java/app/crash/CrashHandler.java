/*
 * Records uncaught throwables as stack-trace files in a dump directory, then may pass them on to
 * the handler that was installed before. uncaughtException renders the trace and builds a
 * timestamped name from appName. It creates the directory found by getDumpDir, writes through
 * writeToFile, then forwards to defaultHandler unless the instance is standalone or the throwable
 * is an IllegalArgumentException. reportThrowable sends caught errors through the shared
 * defaultInstance on the calling thread.
 */
package app.crash;

import es.midetec.eventccn.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

  /**
   * Named from the Class object's toString, so its files start with that text followed by an
   * underscore.
   */
  public static CrashHandler defaultInstance = new CrashHandler(CrashHandler.class);

  static {
    // Marked standalone, so throwables reported through it are only written to disk and never
    // forwarded.
    defaultInstance.standalone = true;
  }

  public String dumpDir;
  public Thread.UncaughtExceptionHandler defaultHandler;
  public String appName;
  public boolean standalone = false;

  public CrashHandler(Object targetClass) {
    this(targetClass.toString());
  }

  public static void reportThrowable(Throwable throwable) {
    if (defaultInstance != null) {
      defaultInstance.uncaughtException(Thread.currentThread(), throwable);
    }
  }

  public final String getDumpDir() {
    if (dumpDir == null) {
      // Built lazily once and reused. Nothing is inserted between the base path and the folder
      // name.
      dumpDir = App.getBasePath() + "CrashDumps";
    }
    return dumpDir;
  }

  /**
   * Reads the dumpDir field directly, which uncaughtException sets first through getDumpDir. Write
   * errors are printed and swallowed so crash handling goes on; the file is closed either way.
   */
  public final void writeToFile(String sStackTrace, String fileName) {
    try (BufferedWriter writer = new BufferedWriter(
          new FileWriter(dumpDir + "/" + fileName))) {
      writer.write(sStackTrace);
      writer.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void uncaughtException(Thread thread, Throwable throwable) {
    Date actDate = new Date();
    SimpleDateFormat dateFormat =
        new SimpleDateFormat("ddMMyyyyHHmmss", new Locale("es"));
    String date = dateFormat.format(actDate);

    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);

    throwable.printStackTrace(printWriter);

    String stackTrace = stringWriter.toString();

    printWriter.close();

    // For example, appName "main" gives "main_" plus 14 digits plus ".stacktrace".
    String stacktraceFilename = appName + "_" + date + ".stacktrace";
    if (getDumpDir() != null) {
      File dir = new File(getDumpDir());
      boolean success = true;
      if (!dir.exists()) {
        // If the directory cannot be created the trace is dropped, but forwarding below still
        // runs.
        success = dir.mkdirs();
      }
      if (success) {
        writeToFile(stackTrace, stacktraceFilename);
      }
    }

    if (!standalone && !(throwable instanceof IllegalArgumentException)) {
      defaultHandler.uncaughtException(thread, throwable);
    }
  }

  public CrashHandler(String name) {
    this.appName = name;
    // Captured once here, so a default handler installed later is not seen by this instance.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }
}
