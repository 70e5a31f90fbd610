/*
 * Supplies a UserRepository by taking a RequestQueue from its provider and passing it to
 * AppModule.provideUserRepository. The result is checked for null before it is returned.
 */
package com.callavia.android.di;

import com.android.volley.RequestQueue;
import com.callavia.android.user.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final Provider<RequestQueue> requestQueueProvider;

  public AppModule_ProvideUserRepositoryFactory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public UserRepository get() {
    // The provider is consulted on each get, so sharing of the queue depends on how that provider
    // is scoped.
    return provideUserRepository(requestQueueProvider.get());
  }

  public static AppModule_ProvideUserRepositoryFactory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new AppModule_ProvideUserRepositoryFactory(requestQueueProvider);
  }

  /**
   * Throws a NullPointerException if AppModule.provideUserRepository returns null.
   */
  public static UserRepository provideUserRepository(RequestQueue requestQueue) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserRepository(requestQueue));
  }
}
