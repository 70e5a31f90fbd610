/*
 * Puts a UserRepository from a Provider into the repository field of a
 * DialogDebugMenuAppManVersion, as a Dagger MembersInjector for that class.
 */
package com.callavia.android.mainactivity.fragment;

import com.callavia.android.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DialogDebugMenuAppManVersion_MembersInjector implements MembersInjector<DialogDebugMenuAppManVersion> {
  private final Provider<UserRepository> repositoryProvider;

  public DialogDebugMenuAppManVersion_MembersInjector(
      Provider<UserRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<DialogDebugMenuAppManVersion> create(
      Provider<UserRepository> repositoryProvider) {
    return new DialogDebugMenuAppManVersion_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(DialogDebugMenuAppManVersion instance) {
    // Calls get() again on each injection, so whether instances share one repository depends on
    // the provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  /**
   * Callers that already hold a repository can use this static form to set the field without
   * building an injector.
   */
  public static void injectRepository(DialogDebugMenuAppManVersion instance,
      UserRepository repository) {
    instance.repository = repository;
  }
}
