package com.callavia.android.user;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface WebLoginActivity_GeneratedInjector {
  void injectWebLoginActivity(WebLoginActivity webLoginActivity);
}
