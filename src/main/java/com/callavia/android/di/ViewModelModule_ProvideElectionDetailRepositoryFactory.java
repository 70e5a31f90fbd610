/*
 * Supplies an ElectionDetailRepository for view models. It passes a RequestQueue from its provider
 * into ViewModelModule.provideElectionDetailRepository and rejects a null result.
 */
package com.callavia.android.di;

import com.android.volley.RequestQueue;
import com.callavia.android.electiondetail.ElectionDetailRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewModelModule_ProvideElectionDetailRepositoryFactory implements Factory<ElectionDetailRepository> {
  private final Provider<RequestQueue> requestQueueProvider;

  public ViewModelModule_ProvideElectionDetailRepositoryFactory(
      Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public ElectionDetailRepository get() {
    // The provider is asked again each time, so whether repositories share a queue depends on that
    // provider's scope.
    return provideElectionDetailRepository(requestQueueProvider.get());
  }

  public static ViewModelModule_ProvideElectionDetailRepositoryFactory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new ViewModelModule_ProvideElectionDetailRepositoryFactory(requestQueueProvider);
  }

  /**
   * This static form can be called directly with a queue, without going through a provider; it
   * throws a NullPointerException if the module returns null.
   */
  public static ElectionDetailRepository provideElectionDetailRepository(
      RequestQueue requestQueue) {
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.provideElectionDetailRepository(requestQueue));
  }
}
