/*
 * Dagger factory for ElectionDetailRepositoryImpl. get() takes a RequestQueue from the injected
 * provider and passes it to newInstance, which calls the constructor directly. create wraps a
 * provider in a new factory, and newInstance can also be called without one.
 */
package com.callavia.android.electiondetail;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ElectionDetailRepositoryImpl_Factory implements Factory<ElectionDetailRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public ElectionDetailRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public ElectionDetailRepositoryImpl get() {
    // Asks the provider on each call, so whether the queue is shared depends on how it is bound.
    return newInstance(requestQueueProvider.get());
  }

  public static ElectionDetailRepositoryImpl_Factory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new ElectionDetailRepositoryImpl_Factory(requestQueueProvider);
  }

  public static ElectionDetailRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new ElectionDetailRepositoryImpl(requestQueue);
  }
}
