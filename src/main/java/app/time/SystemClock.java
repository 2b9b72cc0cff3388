/*
 * A Clock backed by the system wall clock, with one lazily created shared instance.
 */
package app.time;

public class SystemClock implements Clock {

  public static SystemClock instance;

  public static SystemClock getInstance() {
    if (instance == null) instance = new SystemClock();
    return instance;
  }

  @Override public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
