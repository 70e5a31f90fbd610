package com.callavia.android.base;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface BaseActivity_GeneratedInjector {
  /**
   * Fills the injected fields of the given BaseActivity from the component.
   */
  void injectBaseActivity(BaseActivity baseActivity);
}
