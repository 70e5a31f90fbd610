/*
 * Supplies a Volley RequestQueue by passing a Context from its provider to
 * AppModule.provideRequestQueue. The repository factories in this package depend on the queue it
 * produces.
 */
package com.callavia.android.di;

import android.content.Context;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRequestQueueFactory implements Factory<RequestQueue> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideRequestQueueFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RequestQueue get() {
    // A Context is fetched from the provider on every call, so this factory keeps no queue of its
    // own.
    return provideRequestQueue(contextProvider.get());
  }

  public static AppModule_ProvideRequestQueueFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideRequestQueueFactory(contextProvider);
  }

  /**
   * A null return from the module is turned into a NullPointerException here.
   */
  public static RequestQueue provideRequestQueue(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRequestQueue(context));
  }
}
