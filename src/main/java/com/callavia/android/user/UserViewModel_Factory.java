/*
 * Supplies UserViewModel instances for Dagger by pulling a UserRepository and a ContextUtil from
 * their providers and passing both to the view model's constructor.
 */
package com.callavia.android.user;

import com.callavia.android.utilities.ContextUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UserViewModel_Factory implements Factory<UserViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ContextUtil> contextUtilProvider;

  public UserViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<ContextUtil> contextUtilProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextUtilProvider = contextUtilProvider;
  }

  @Override
  public UserViewModel get() {
    // Each call reads both providers, repository first, and returns a new view model, so no
    // instance is cached here.
    return newInstance(userRepositoryProvider.get(), contextUtilProvider.get());
  }

  // create only wraps the two providers; nothing is resolved until get() is called.
  public static UserViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<ContextUtil> contextUtilProvider) {
    return new UserViewModel_Factory(userRepositoryProvider, contextUtilProvider);
  }

  // Arguments go in constructor order: the repository, then the context helper.
  public static UserViewModel newInstance(UserRepository userRepository, ContextUtil contextUtil) {
    return new UserViewModel(userRepository, contextUtil);
  }
}
