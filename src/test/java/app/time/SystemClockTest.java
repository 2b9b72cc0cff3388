/*
 * Checks that SystemClock hands out one shared instance and that its time falls between two
 * readings of System.currentTimeMillis taken around it.
 */
package app.time;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemClockTest {

  @Test
  public void oneClockGivesTheWallClockTime() {
    long before = System.currentTimeMillis();
    Clock clock = SystemClock.getInstance();
    long now = clock.currentTimeMillis();

    assertSame(clock, SystemClock.getInstance());
    assertTrue(before <= now && now <= System.currentTimeMillis());
  }
}
