package com.callavia.android.onboarding.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface EmailLoginFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given EmailLoginFragment from the component.
   */
  void injectEmailLoginFragment(EmailLoginFragment emailLoginFragment);
}
