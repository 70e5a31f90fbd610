/*
 * Builds UserRepositoryImpl objects for Dagger from a provider of the Volley RequestQueue.
 */
package com.callavia.android.user;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UserRepositoryImpl_Factory implements Factory<UserRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public UserRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public UserRepositoryImpl get() {
    // The provider is asked on every call, and a new repository is built each time. Whether
    // instances are shared depends on how the provider and the binding are scoped.
    return newInstance(requestQueueProvider.get());
  }

  public static UserRepositoryImpl_Factory create(Provider<RequestQueue> requestQueueProvider) {
    return new UserRepositoryImpl_Factory(requestQueueProvider);
  }

  // Builds a repository straight from a ready queue, without going through a provider.
  public static UserRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new UserRepositoryImpl(requestQueue);
  }
}
