/*
 * Supplies ArticleDetailViewModel instances to Dagger by holding three providers and resolving
 * them only when get() runs. get() fetches the repository, context utility and notification
 * repository in that order and hands them to newInstance, which invokes the view model
 * constructor. create() is the static entry point that builds a factory from the three providers.
 */
package com.callavia.android.articledetail;

import com.callavia.android.mainactivity.repository.NotificationRepository;
import com.callavia.android.utilities.ContextUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArticleDetailViewModel_Factory implements Factory<ArticleDetailViewModel> {
  private final Provider<ArticleDetailRepository> repositoryProvider;

  private final Provider<ContextUtil> contextUtilProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public ArticleDetailViewModel_Factory(Provider<ArticleDetailRepository> repositoryProvider,
      Provider<ContextUtil> contextUtilProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextUtilProvider = contextUtilProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public ArticleDetailViewModel get() {
    // Each call resolves all three providers again and constructs a new view model, so two get()
    // calls yield two separate view models.
    return newInstance(repositoryProvider.get(), contextUtilProvider.get(), notificationRepositoryProvider.get());
  }

  public static ArticleDetailViewModel_Factory create(
      Provider<ArticleDetailRepository> repositoryProvider,
      Provider<ContextUtil> contextUtilProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new ArticleDetailViewModel_Factory(repositoryProvider, contextUtilProvider, notificationRepositoryProvider);
  }

  public static ArticleDetailViewModel newInstance(ArticleDetailRepository repository,
      ContextUtil contextUtil, NotificationRepository notificationRepository) {
    return new ArticleDetailViewModel(repository, contextUtil, notificationRepository);
  }
}
