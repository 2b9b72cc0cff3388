/*
 * Dagger-style factory that builds a Store from three injected providers. get() reads every
 * provider again on each call and hands the values to createStore, so each call yields a new
 * Store. The static create and createStore serve callers that hold no factory instance.
 */
package app.store;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class StoreFactory implements Factory<Store> {

  public final Provider<Context> contextProvider;
  public final Provider<String> nameProvider;
  public final Provider<Integer> capacityProvider;

  public StoreFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> capacityProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.capacityProvider = capacityProvider;
  }

  @Override
  public Store get() {
    // The Integer from capacityProvider is unboxed to int, so a null capacity throws
    // NullPointerException.
    return createStore(contextProvider.get(), nameProvider.get(), capacityProvider.get());
  }

  public static StoreFactory create(Provider<Context> contextProvider, Provider<String> nameProvider,
      Provider<Integer> capacityProvider) {
    return new StoreFactory(contextProvider, nameProvider, capacityProvider);
  }

  public static Store createStore(Context context, String name, int capacity) {
    return new Store(context, name, capacity);
  }
}
