package library.version;

import kotlin.KotlinVersion;

public final class VersionInfoLoader {
   // Kotlin runtime version, or null when Kotlin is not on the classpath.
   public static String loadVersion() {
      String version;
      try {
         version = KotlinVersion.CURRENT.toString();
      } catch (NoClassDefFoundError e) {
         version = null;
      }

      return version;
   }
}
