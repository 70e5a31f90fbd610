/*
 * Dagger Factory for WeatherRepositoryImpl. get fetches a RequestQueue from the provider and
 * forwards it to newInstance, the single construction point. create returns a factory bound to the
 * given provider.
 */
package com.callavia.android.mainactivity.repository;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WeatherRepositoryImpl_Factory implements Factory<WeatherRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public WeatherRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public WeatherRepositoryImpl get() {
    // Constructs a new repository on every call rather than caching one.
    return newInstance(requestQueueProvider.get());
  }

  public static WeatherRepositoryImpl_Factory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new WeatherRepositoryImpl_Factory(requestQueueProvider);
  }

  public static WeatherRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new WeatherRepositoryImpl(requestQueue);
  }
}
