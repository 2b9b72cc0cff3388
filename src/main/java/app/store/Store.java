package app.store;

import android.content.Context;

/**
 * A named store with a fixed capacity, tied to the context it was built with.
 */
public final class Store {

  public final Context context;
  public final String name;
  /**
   * All fields are final, so a different capacity needs a new Store.
   */
  public final int capacity;

  public Store(Context context, String name, int capacity) {
    this.context = context;
    this.name = name;
    this.capacity = capacity;
  }
}
