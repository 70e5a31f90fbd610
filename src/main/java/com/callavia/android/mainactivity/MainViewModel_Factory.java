/*
 * Builds MainViewModel instances for dependency injection. It stores one provider per repository.
 * On each get it asks every provider for a value and passes the three results to newInstance,
 * which calls the MainViewModel constructor. create is a static alternative to the constructor,
 * and newInstance can be called directly when the repositories are already at hand.
 */
package com.callavia.android.mainactivity;

import com.callavia.android.mainactivity.repository.NotificationRepository;
import com.callavia.android.mainactivity.repository.WeatherRepository;
import com.callavia.android.user.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<WeatherRepository> weatherRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public MainViewModel_Factory(Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.weatherRepositoryProvider = weatherRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // The providers are queried in weather, notification, user order on every call, so whether the
    // repositories are shared or fresh depends on the providers passed in, not on this class.
    return newInstance(weatherRepositoryProvider.get(), notificationRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new MainViewModel_Factory(weatherRepositoryProvider, notificationRepositoryProvider, userRepositoryProvider);
  }

  public static MainViewModel newInstance(WeatherRepository weatherRepository,
      NotificationRepository notificationRepository, UserRepository userRepository) {
    return new MainViewModel(weatherRepository, notificationRepository, userRepository);
  }
}
