/*
 * Builds AppSetupViewModel from two repositories for Dagger. create() wraps the two providers, and
 * get() pulls a value from each and passes both to newInstance, which calls the constructor.
 * newInstance can also be called directly when both repositories are already at hand.
 */
package com.callavia.android.config;

import com.callavia.android.mainactivity.repository.MainRepository;
import com.callavia.android.mainactivity.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for AppSetupViewModel; both providers are called again on every get().
 */
public final class AppSetupViewModel_Factory implements Factory<AppSetupViewModel> {
  private final Provider<MainRepository> mainRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public AppSetupViewModel_Factory(Provider<MainRepository> mainRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.mainRepositoryProvider = mainRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public AppSetupViewModel get() {
    // Whether each call gets a new repository or a shared one depends on how the providers are
    // scoped, not on this factory.
    return newInstance(mainRepositoryProvider.get(), notificationRepositoryProvider.get());
  }

  public static AppSetupViewModel_Factory create(Provider<MainRepository> mainRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new AppSetupViewModel_Factory(mainRepositoryProvider, notificationRepositoryProvider);
  }

  public static AppSetupViewModel newInstance(MainRepository mainRepository,
      NotificationRepository notificationRepository) {
    return new AppSetupViewModel(mainRepository, notificationRepository);
  }
}
