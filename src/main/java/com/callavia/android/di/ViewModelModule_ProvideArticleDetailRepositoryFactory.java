/*
 * Supplies an ArticleDetailRepository for view models. It takes a RequestQueue from its provider
 * and passes it to ViewModelModule.provideArticleDetailRepository, then checks that the result is
 * not null.
 */
package com.callavia.android.di;

import com.android.volley.RequestQueue;
import com.callavia.android.articledetail.ArticleDetailRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewModelModule_ProvideArticleDetailRepositoryFactory implements Factory<ArticleDetailRepository> {
  private final Provider<RequestQueue> requestQueueProvider;

  public ViewModelModule_ProvideArticleDetailRepositoryFactory(
      Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public ArticleDetailRepository get() {
    // A RequestQueue is requested from the provider on every call, so this factory caches nothing
    // itself.
    return provideArticleDetailRepository(requestQueueProvider.get());
  }

  public static ViewModelModule_ProvideArticleDetailRepositoryFactory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new ViewModelModule_ProvideArticleDetailRepositoryFactory(requestQueueProvider);
  }

  /**
   * checkNotNullFromProvides turns a null return from the module into a NullPointerException.
   */
  public static ArticleDetailRepository provideArticleDetailRepository(RequestQueue requestQueue) {
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.provideArticleDetailRepository(requestQueue));
  }
}
