/*
 * Builds ArticleDetailRepositoryImpl instances for Dagger: get() pulls a RequestQueue from the
 * held provider on every call and passes it to newInstance, which calls the constructor directly,
 * while create() wraps a provider in a new factory.
 */
package com.callavia.android.articledetail;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArticleDetailRepositoryImpl_Factory implements Factory<ArticleDetailRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public ArticleDetailRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public ArticleDetailRepositoryImpl get() {
    return newInstance(requestQueueProvider.get());
  }

  public static ArticleDetailRepositoryImpl_Factory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new ArticleDetailRepositoryImpl_Factory(requestQueueProvider);
  }

  public static ArticleDetailRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new ArticleDetailRepositoryImpl(requestQueue);
  }
}
