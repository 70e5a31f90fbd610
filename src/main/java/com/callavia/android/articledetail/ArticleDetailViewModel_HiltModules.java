/*
 * Declares two Hilt modules for ArticleDetailViewModel: BindsModule puts it into a ViewModel map
 * keyed by its qualified class name, and KeyModule adds that name to a string set.
 */
package com.callavia.android.articledetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ArticleDetailViewModel_HiltModules {
  private ArticleDetailViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.callavia.android.articledetail.ArticleDetailViewModel")
    public abstract ViewModel binds(ArticleDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the @StringKey above so the set entry and the map key name the same view
      // model.
      return "com.callavia.android.articledetail.ArticleDetailViewModel";
    }
  }
}
