/*
 * Dagger factory for FeedViewModel, which needs a MainRepository and a ContextUtil. get() pulls
 * one of each from its providers and passes them to newInstance, which calls the constructor.
 * create builds the factory from the two providers.
 */
package com.callavia.android.feed;

import com.callavia.android.mainactivity.repository.MainRepository;
import com.callavia.android.utilities.ContextUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  private final Provider<MainRepository> mainRepositoryProvider;

  private final Provider<ContextUtil> contextUtilProvider;

  public FeedViewModel_Factory(Provider<MainRepository> mainRepositoryProvider,
      Provider<ContextUtil> contextUtilProvider) {
    this.mainRepositoryProvider = mainRepositoryProvider;
    this.contextUtilProvider = contextUtilProvider;
  }

  @Override
  public FeedViewModel get() {
    // Arguments follow the constructor's order: repository first, then the context utility.
    return newInstance(mainRepositoryProvider.get(), contextUtilProvider.get());
  }

  public static FeedViewModel_Factory create(Provider<MainRepository> mainRepositoryProvider,
      Provider<ContextUtil> contextUtilProvider) {
    return new FeedViewModel_Factory(mainRepositoryProvider, contextUtilProvider);
  }

  public static FeedViewModel newInstance(MainRepository mainRepository, ContextUtil contextUtil) {
    return new FeedViewModel(mainRepository, contextUtil);
  }
}
