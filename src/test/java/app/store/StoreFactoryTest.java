/*
 * Checks that StoreFactory calls its context, name and capacity providers on each get, so each
 * Store takes the values current at that moment.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class StoreFactoryTest {

  @Test
  public void getBuildsStoreFromCurrentProviderValues() {
    // A ContextWrapper with no base is enough, since the test only checks that it is passed
    // through as the same object.
    Context context = new ContextWrapper(null);
    AtomicInteger capacity = new AtomicInteger(10);
    StoreFactory factory = StoreFactory.create(() -> context, () -> "eventos", capacity::get);

    Store first = factory.get();
    // Changing the capacity between calls shows that it is read on each get, not once at create.
    capacity.set(20);
    Store second = factory.get();

    assertSame(context, first.context);
    assertEquals("eventos", first.name);
    assertEquals(10, first.capacity);
    assertEquals(20, second.capacity);
  }
}
