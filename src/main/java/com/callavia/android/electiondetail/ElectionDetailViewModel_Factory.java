/*
 * Dagger factory for ElectionDetailViewModel. get() pulls an ElectionDetailRepository from the
 * provider and newInstance passes it to the constructor, so each get() yields a new view model.
 * create only wraps the provider.
 */
package com.callavia.android.electiondetail;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ElectionDetailViewModel_Factory implements Factory<ElectionDetailViewModel> {
  private final Provider<ElectionDetailRepository> repositoryProvider;

  public ElectionDetailViewModel_Factory(
      Provider<ElectionDetailRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ElectionDetailViewModel get() {
    // The repository is looked up when get() runs, not when the factory is built.
    return newInstance(repositoryProvider.get());
  }

  public static ElectionDetailViewModel_Factory create(
      Provider<ElectionDetailRepository> repositoryProvider) {
    return new ElectionDetailViewModel_Factory(repositoryProvider);
  }

  public static ElectionDetailViewModel newInstance(ElectionDetailRepository repository) {
    return new ElectionDetailViewModel(repository);
  }
}
