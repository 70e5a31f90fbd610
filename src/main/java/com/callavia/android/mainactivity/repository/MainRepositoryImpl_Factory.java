/*
 * Dagger Factory that builds MainRepositoryImpl from a Provider of the Volley RequestQueue. get
 * pulls a queue from the provider and passes it to newInstance, the only place the repository is
 * constructed. create wraps a provider in a new factory.
 */
package com.callavia.android.mainactivity.repository;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainRepositoryImpl_Factory implements Factory<MainRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public MainRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public MainRepositoryImpl get() {
    // Each call builds a new repository. Whether the queue is shared depends on what the provider
    // returns.
    return newInstance(requestQueueProvider.get());
  }

  public static MainRepositoryImpl_Factory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new MainRepositoryImpl_Factory(requestQueueProvider);
  }

  public static MainRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new MainRepositoryImpl(requestQueue);
  }
}
