/*
 * Supplies a MainRepository when Dagger asks for one. It gets a RequestQueue from its provider and
 * hands it to AppModule.provideMainRepository, then checks that the result is not null.
 */
package com.callavia.android.di;

import com.android.volley.RequestQueue;
import com.callavia.android.mainactivity.repository.MainRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMainRepositoryFactory implements Factory<MainRepository> {
  private final Provider<RequestQueue> requestQueueProvider;

  public AppModule_ProvideMainRepositoryFactory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public MainRepository get() {
    // The provider is asked again on every call, so whether the RequestQueue is shared across
    // calls is decided by that provider's scope.
    return provideMainRepository(requestQueueProvider.get());
  }

  public static AppModule_ProvideMainRepositoryFactory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new AppModule_ProvideMainRepositoryFactory(requestQueueProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module method returns null.
   */
  public static MainRepository provideMainRepository(RequestQueue requestQueue) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMainRepository(requestQueue));
  }
}
