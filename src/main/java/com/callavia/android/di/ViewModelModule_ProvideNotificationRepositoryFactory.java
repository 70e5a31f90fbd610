/*
 * Supplies a NotificationRepository for view models. It feeds a RequestQueue from its provider
 * into ViewModelModule.provideNotificationRepository and checks that the result is not null.
 */
package com.callavia.android.di;

import com.android.volley.RequestQueue;
import com.callavia.android.mainactivity.repository.NotificationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewModelModule_ProvideNotificationRepositoryFactory implements Factory<NotificationRepository> {
  private final Provider<RequestQueue> requestQueueProvider;

  public ViewModelModule_ProvideNotificationRepositoryFactory(
      Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public NotificationRepository get() {
    // Each get asks the provider for a queue and builds a repository through the module, so this
    // factory holds no instance itself.
    return provideNotificationRepository(requestQueueProvider.get());
  }

  public static ViewModelModule_ProvideNotificationRepositoryFactory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new ViewModelModule_ProvideNotificationRepositoryFactory(requestQueueProvider);
  }

  /**
   * A null return from the module method raises a NullPointerException here.
   */
  public static NotificationRepository provideNotificationRepository(RequestQueue requestQueue) {
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.provideNotificationRepository(requestQueue));
  }
}
