/*
 * Builds a Firebase ComponentRuntime holding a context, a fixed library version, a version derived
 * from the context and the HeartBeatInfoImpl component, and then checks the user agent it
 * produces. A version registered on the HeartBeatController singleton after the runtime is built
 * must appear in the next user agent. The @After clear keeps such registrations from leaking into
 * other tests.
 */
package library.version;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class HeartBeatInfoImplTest {

  @After
  public void clearRegisteredVersions() {
    HeartBeatController.getInstance().getRegisteredVersions().clear();
  }

  @Test
  public void userAgentListsContainerAndRegisteredVersions() {
    // The ctx component yields "2.0" only when it is handed this exact context, so the "ctx/2.0"
    // entry proves that the runtime passed in the registered Context.
    Context context = new ContextWrapper(null);
    // Runnable::run makes the runtime run its work on the calling thread, so the components are
    // ready when get returns.
    ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
        .addComponent(Component.of(context, Context.class))
        .addComponent(LibraryVersionRegistrar.fixedComponent("fixed", "1.0"))
        .addComponent(LibraryVersionRegistrar.contextComponent("ctx", c -> c == context ? "2.0" : "otro"))
        .addComponent(HeartBeatInfoImpl.component())
        .build();

    HeartBeatInfo info = runtime.get(HeartBeatInfo.class);
    assertEquals(Set.of("fixed/1.0", "ctx/2.0"), entries(info));

    // The extra version is added after the first read and must show up in the next user agent
    // without rebuilding the runtime.
    HeartBeatController.getInstance().getRegisteredVersions().add(LibraryVersion.of("extra", "3"));
    assertEquals(Set.of("fixed/1.0", "ctx/2.0", "extra/3"), entries(info));
  }

  // The container's set has no fixed order, so the entries are compared as a set.
  private static Set<String> entries(HeartBeatInfo info) {
    return new HashSet<>(Arrays.asList(info.getUserAgent().split(" ")));
  }
}
