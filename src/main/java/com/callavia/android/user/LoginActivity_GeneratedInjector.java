package com.callavia.android.user;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface LoginActivity_GeneratedInjector {
  /**
   * Fills the injected fields of the given LoginActivity from the component.
   */
  void injectLoginActivity(LoginActivity loginActivity);
}
