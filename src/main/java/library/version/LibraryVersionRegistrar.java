/*
 * Provides two ways to contribute a LibraryVersion into the set that HeartBeatInfoImpl collects:
 * one computed from the Context, one fixed up front.
 */
package library.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar {
   /**
    * The version is computed only when the container builds this component, by passing the
    * required Context to the extractor.
    */
   public static Component<?> contextComponent(String library, VersionExtractor<Context> versionExtractor) {
      return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory((container) -> {
         return createVersion(library, versionExtractor, container);
      }).build();
   }

   /**
    * The version is fixed when this method is called.
    */
   public static Component<?> fixedComponent(String libraryName, String version) {
      LibraryVersion value = LibraryVersion.of(libraryName, version);
      return Component.intoSet(value, LibraryVersion.class);
   }

   public static LibraryVersion createVersion(String libraryName, VersionExtractor<Context> extractor, ComponentContainer container) {
      String appVersion = extractor.extract(container.get(Context.class));
      return LibraryVersion.of(libraryName, appVersion);
   }

   public interface VersionExtractor<T> {
      String extract(T value);
   }
}
