/*
 * Checks that the io and computation schedulers each run a task scheduled directly on them.
 */
package app.schedulers;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AppSchedulersTest {

  @Test
  public void ioAndComputationRunWork() throws InterruptedException {
    // The count reaches zero only once both tasks have run; otherwise await gives false after 5
    // seconds.
    CountDownLatch latch = new CountDownLatch(2);
    AppSchedulers.io().scheduleDirect(latch::countDown);
    AppSchedulers.computation().scheduleDirect(latch::countDown);
    assertTrue(latch.await(5, TimeUnit.SECONDS));
  }
}
