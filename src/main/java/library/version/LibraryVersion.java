package library.version;

import javax.annotation.Nonnull;

/**
 * A library name with its version, as written in the user agent ("name/version").
 */
public abstract class LibraryVersion {

   public static LibraryVersion of(String libraryName, String version) {
      return new LibraryVersionValue(libraryName, version);
   }

   @Nonnull
   public abstract String getLibraryName();

   @Nonnull
   public abstract String getVersion();
}
