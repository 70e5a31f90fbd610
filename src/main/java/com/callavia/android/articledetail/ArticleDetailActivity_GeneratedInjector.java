package com.callavia.android.articledetail;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface ArticleDetailActivity_GeneratedInjector {
  /**
   * Fills the injected fields of the given ArticleDetailActivity from the component.
   */
  void injectArticleDetailActivity(ArticleDetailActivity articleDetailActivity);
}
