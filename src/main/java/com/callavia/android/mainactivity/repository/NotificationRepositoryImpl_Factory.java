/*
 * Dagger Factory for NotificationRepositoryImpl. get asks the RequestQueue provider for a queue on
 * each call and passes it to newInstance, which constructs the repository. The static create
 * builds the factory around a given provider.
 */
package com.callavia.android.mainactivity.repository;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationRepositoryImpl_Factory implements Factory<NotificationRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public NotificationRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public NotificationRepositoryImpl get() {
    // Produces a fresh repository instance per call. The queue passed in is whatever the provider
    // yields at that moment.
    return newInstance(requestQueueProvider.get());
  }

  public static NotificationRepositoryImpl_Factory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new NotificationRepositoryImpl_Factory(requestQueueProvider);
  }

  public static NotificationRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new NotificationRepositoryImpl(requestQueue);
  }
}
