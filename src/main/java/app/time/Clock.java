package app.time;

/**
 * Source of the current time, so callers do not read the system clock directly.
 */
public interface Clock {

  /**
   * Milliseconds since the epoch, as System.currentTimeMillis gives.
   */
  long currentTimeMillis();
}
