/*
 * Supplies a WeatherRepository for view models. It takes a RequestQueue from its provider, passes
 * it to ViewModelModule.provideWeatherRepository and rejects a null result.
 */
package com.callavia.android.di;

import com.android.volley.RequestQueue;
import com.callavia.android.mainactivity.repository.WeatherRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewModelModule_ProvideWeatherRepositoryFactory implements Factory<WeatherRepository> {
  private final Provider<RequestQueue> requestQueueProvider;

  public ViewModelModule_ProvideWeatherRepositoryFactory(
      Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public WeatherRepository get() {
    // The provider is called on every get, so scoping of the queue lies with that provider.
    return provideWeatherRepository(requestQueueProvider.get());
  }

  public static ViewModelModule_ProvideWeatherRepositoryFactory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new ViewModelModule_ProvideWeatherRepositoryFactory(requestQueueProvider);
  }

  /**
   * Throws a NullPointerException when ViewModelModule.provideWeatherRepository returns null.
   */
  public static WeatherRepository provideWeatherRepository(RequestQueue requestQueue) {
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.provideWeatherRepository(requestQueue));
  }
}
