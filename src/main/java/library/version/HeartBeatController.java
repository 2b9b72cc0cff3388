package library.version;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the library versions registered outside the component container. HeartBeatInfoImpl reads
 * this set on every getUserAgent call; entries are added to the set itself.
 */
public class HeartBeatController {

   public static HeartBeatController instance;

   /**
    * LinkedHashSet keeps registration order and drops entries equal to ones already present.
    */
   public final Set<LibraryVersion> registeredVersions = new LinkedHashSet<>();

   /**
    * Creates the controller on the first call and reuses it afterwards.
    */
   public static synchronized HeartBeatController getInstance() {
      if (instance == null) instance = new HeartBeatController();
      return instance;
   }

   public Set<LibraryVersion> getRegisteredVersions() {
      // Returns the live set, not a copy, so callers register versions by adding to it.
      return registeredVersions;
   }
}
