/*
 * Dagger Factory that builds OnboardingViewModel from two providers, one for ContextUtil and one
 * for NotificationRepository. get resolves both providers on each call and passes the results to
 * newInstance, which calls the view model constructor. create is a static way to build the factory
 * from the same two providers.
 */
package com.callavia.android.onboarding;

import com.callavia.android.mainactivity.repository.NotificationRepository;
import com.callavia.android.utilities.ContextUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<ContextUtil> contextUtilProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public OnboardingViewModel_Factory(Provider<ContextUtil> contextUtilProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.contextUtilProvider = contextUtilProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // The arguments reach newInstance in the same order the constructor declares them, ContextUtil
    // first and then NotificationRepository. Swapping them would not compile, because the types
    // differ.
    return newInstance(contextUtilProvider.get(), notificationRepositoryProvider.get());
  }

  public static OnboardingViewModel_Factory create(Provider<ContextUtil> contextUtilProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new OnboardingViewModel_Factory(contextUtilProvider, notificationRepositoryProvider);
  }

  // Direct construction path that skips the providers, useful when the dependencies are already in
  // hand.
  public static OnboardingViewModel newInstance(ContextUtil contextUtil,
      NotificationRepository notificationRepository) {
    return new OnboardingViewModel(contextUtil, notificationRepository);
  }
}
