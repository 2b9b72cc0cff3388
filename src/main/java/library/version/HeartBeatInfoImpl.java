/*
 * Builds a user-agent string from library versions. create takes the container's set of
 * LibraryVersion and the HeartBeatController singleton. The constructor renders that set once into
 * a fixed string, and getUserAgent appends the controller's registered versions on every call.
 */
package library.version;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class HeartBeatInfoImpl implements HeartBeatInfo {
   public final String userAgent;
   public final HeartBeatController controller;

   public static Component<HeartBeatInfo> component() {
      // Declares a dependency on the whole set of LibraryVersion contributions, so create sees
      // every registered entry.
      return Component.builder(HeartBeatInfo.class).add(Dependency.setOf(LibraryVersion.class)).factory((container) -> create(container)).build();
   }

   public static HeartBeatInfo create(ComponentContainer container) {
      Set<LibraryVersion> versions = container.setOf(LibraryVersion.class);
      HeartBeatController controller = HeartBeatController.getInstance();
      return new HeartBeatInfoImpl(versions, controller);
   }

   public HeartBeatInfoImpl(Set<LibraryVersion> libraryVersions, HeartBeatController controller) {
      this.userAgent = buildUserAgent(libraryVersions);
      this.controller = controller;
   }

   @Override
   public String getUserAgent() {
      if (this.controller.getRegisteredVersions().isEmpty()) {
         return this.userAgent;
      } else {
         // With userAgent "a/1" and registered versions b/2 and c/3, the result is "a/1 b/2 c/3".
         StringBuilder builder = new StringBuilder().append(this.userAgent).append(' ');
         Set<LibraryVersion> set = this.controller.getRegisteredVersions();
         return builder.append(buildUserAgent(set)).toString();
      }
   }

   /**
    * Writes each entry as name/version, joined by single spaces with no trailing space, in the
    * set's iteration order; an empty set gives "".
    */
   public static String buildUserAgent(Set<LibraryVersion> libraryVersions) {
      StringBuilder sb = new StringBuilder();
      Iterator<LibraryVersion> iterator = libraryVersions.iterator();

      while (iterator.hasNext()) {
         LibraryVersion version = iterator.next();
         sb.append(version.getLibraryName()).append('/').append(version.getVersion());
         if (iterator.hasNext()) {
            sb.append(' ');
         }
      }

      return sb.toString();
   }
}
